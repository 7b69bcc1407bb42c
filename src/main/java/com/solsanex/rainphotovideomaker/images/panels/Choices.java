/*
 * Builds a titled radio row from an array of names and reports the tapped index to a listener. The
 * filter, theme, transition and duration panels all build their choices through inflate. Button i
 * stands for names[i], so a caller maps the index back through its own arrays.
 */
package com.solsanex.rainphotovideomaker.images.panels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solsanex.rainphotovideomaker.R;

/**
 * The row of choices that the filter, theme, transition and duration panels show.
 */
class Choices {
    interface Listener {
        void onChoice(int index);
    }

    /**
     * The button at index checked starts checked; -1, or any index outside the names, leaves every
     * button unchecked.
     */
    static View inflate(Context context, String[] names, int checked, final Listener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.panel_choices, null);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rgChoices);
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            RadioButton button = new RadioButton(context);
            button.setText(names[i]);
            group.addView(button);
            button.setChecked(i == checked);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fires on every click, including a click on the button that is already
                    // checked.
                    listener.onChoice(index);
                }
            });
        }
        return view;
    }
}
