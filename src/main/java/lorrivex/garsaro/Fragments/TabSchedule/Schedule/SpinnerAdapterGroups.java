/*
 * Adapter for the action-bar entity spinner: the closed spinner shows the item's title in
 * item_spinner_top_group. Each drop-down row shows the title with a cross icon that asks the
 * InterfaceSetEntity callback to delete that entity. FragmentSchedule passes itself as that
 * callback.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Values.AppConstants;

import java.util.ArrayList;

import garsaro.R;

public class SpinnerAdapterGroups extends ArrayAdapter<Entity> implements AdapterView.OnItemSelectedListener {

    int spinnerWidth;
    LayoutInflater inflater;
    /**
     * Kept alongside the ArrayAdapter's own reference to the same list.
     */
    ArrayList<Entity> entities;
    InterfaceSetEntity interfaceSetEntity;

    public SpinnerAdapterGroups(Context context, int resource, ArrayList<Entity> entities, int width, InterfaceSetEntity interfaceSetEntity) {
        super(context, resource, entities);
        this.entities = entities;
        this.spinnerWidth = width;
        // Inflater from the given context, used for both row layouts.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.interfaceSetEntity = interfaceSetEntity;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getGroupView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getTopView(position, convertView, parent);
    }

    private View getTopView(int position, View convertView, ViewGroup parent){
        if(convertView == null)
            convertView = inflater.inflate(R.layout.item_spinner_top_group, parent, false);

        setView(convertView, getItem(position));

        return convertView;
    }

    private void setView(View view, Entity entity){
        TextView textView_groupName = view.findViewById(R.id.textView_groupName);

        textView_groupName.setText(entity.getTitleName());
    }


    private View getGroupView(final int position, View convertView, ViewGroup parent){
        if(convertView == null)
            convertView = inflater.inflate(R.layout.item_spinner_group, parent, false);

        ImageView imageView_cross = convertView.findViewById(R.id.imageView_cross);
        imageView_cross.setColorFilter(AppConstants.colorPrimary);
        // The listener is set again on every bind and captures the current position, so a recycled
        // row deletes the entity it now shows.
        imageView_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interfaceSetEntity.deleteEntity(getItem(position));
            }
        });

        setView(convertView, getItem(position));


        // Rows are at least spinnerWidth pixels wide, the width FragmentSchedule measured from the
        // activity.
        convertView.setMinimumWidth(spinnerWidth);

        return convertView;
    }

    /**
     * Both listener methods are empty; FragmentSchedule attaches its own listener to the spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
