/*
 * Renders country rows showing a flag, a name and a "+" dial code, and keeps a single-choice
 * checked state for them. checkedChoice maps each Country to whether its checkbox is ticked. The
 * constructor seeds it from the initial pick, and toggleChecked keeps at most one entry true.
 * After each toggle the adapter pushes the checked country, or null, back to the owning
 * PhoneNumberSpinnerActivity, so its context must be that activity.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class PhoneNumberSpinnerAdapter extends ArrayAdapter<Country> {

    private List<Country> countriesList;
    private Country selCountry;
    /**
     * Entries are created only in the constructor, for the countries in the list at that time.
     */
    private HashMap<Country, Boolean> checkedChoice = new HashMap<Country, Boolean>();
    private LayoutInflater vi;
    private Context context;
    private int formLayoutType;

    public PhoneNumberSpinnerAdapter(Context context, List<Country> countriesList, Country selChoice) {
        super(context, 0, countriesList);
        this.context = context;
        this.countriesList = countriesList;
        this.selCountry = selChoice;
        for (int i = 0; i < countriesList.size(); i++) {
            // The initial pick is matched by name, so a Country with the same name starts checked
            // even if it is a different object.
            if (selChoice != null && countriesList.get(i).getName().equals(selChoice.getName())) {
                checkedChoice.put(countriesList.get(i), true);
            } else {
                checkedChoice.put(countriesList.get(i), false);
            }
        }
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * position is an adapter index, which is the list position minus the header. The method
     * unchecks every other row, flips the tapped one, then reports the first checked country. For
     * example, with B checked, tapping A sets B false and A true and reports A. Tapping A again
     * sets A false and reports null.
     */
    public void toggleChecked(int position) {
        for (int i = 0; i < countriesList.size(); i++) {
            if (countriesList.get(i).equals(countriesList.get(position))) {
                continue;
            } else {
                if (checkedChoice.get(countriesList.get(i)) == true) {
                    checkedChoice.put(countriesList.get(i), false);
                }
            }
        }
        if (checkedChoice.get(countriesList.get(position)) == true) {
            checkedChoice.put(countriesList.get(position), false);
        } else {
            checkedChoice.put(countriesList.get(position), true);
        }
        // Each unchecked row sets the pick to null until a checked row is found, so when no row is
        // checked the final value is null.
        for (int i = 0; i < countriesList.size(); i++) {
            if (checkedChoice.get(countriesList.get(i)) == true) {
                ((PhoneNumberSpinnerActivity) context).setSearchedSelectedChoices(countriesList.get(i));
                break;
            } else {
                ((PhoneNumberSpinnerActivity) context).setSearchedSelectedChoices(null);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        // Rows are recycled. The checkbox is set on both branches below so that a reused row does
        // not keep its old tick.
        if (convertview == null) {
            convertview = vi.inflate(R.layout.phonenumber_list_item, null);
        }

        ImageView flagImg = (ImageView) convertview.findViewById(R.id.flagImg);
        TextView textviewCountryName = (TextView) convertview.findViewById(R.id.textviewCountryName);
        TextView textviewCountryCode = (TextView) convertview.findViewById(R.id.textviewCountryCode);

        textviewCountryName.setText(countriesList.get(position).getName());
        textviewCountryCode.setText("+"+countriesList.get(position).getDialCode());
        flagImg.setImageResource(countriesList.get(position).getResId(context));

        CheckBox choiceCheckBox = (CheckBox) convertview.findViewById(R.id.choiceCheckBox);
        if (checkedChoice.get(countriesList.get(position)) == true) {
            choiceCheckBox.setChecked(true);
        } else {
            choiceCheckBox.setChecked(false);
        }
        return convertview;
    }

}
