/*
 * Appends fixed precaution cards to a given LinearLayout, with one static method per card layout;
 * the caller decides which cards appear and, by call order, in what sequence.
 */
package com.solrito.earaction.activities.yourear;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solrito.earaction.R;

public class PrecautionsFactory {

    /**
     * Inflating with a null root drops the layout_ attributes on the layout file's root, so the
     * added view gets the parent LinearLayout's default layout parameters; every method below
     * follows this pattern.
     */
    public static void insertDistance(LinearLayout parent, Context c) {
        View problem = LayoutInflater.from(c).inflate(R.layout.precautions_distance_pause, null);
        parent.addView(problem);
    }

    public static void insertDoctor(LinearLayout parent, Context c) {
        View problem = LayoutInflater.from(c).inflate(R.layout.precautions_doctor, null);
        parent.addView(problem);
    }

    public static void insertDrink(LinearLayout parent, Context c) {
        View problem = LayoutInflater.from(c).inflate(R.layout.precautions_drink, null);
        parent.addView(problem);
    }

    public static void insertDamping(LinearLayout parent, Context c) {
        View problem = LayoutInflater.from(c).inflate(R.layout.precautions_damping, null);
        parent.addView(problem);
    }

    public static void insertAmbulance(LinearLayout parent, Context c) {
        View problem = LayoutInflater.from(c).inflate(R.layout.precautions_earambulance, null);
        parent.addView(problem);
    }


}
