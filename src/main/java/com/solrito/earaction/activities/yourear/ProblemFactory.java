/*
 * Builds problem cards from one of two templates and appends them to a parent LinearLayout.
 * template_ear_problem_0 has a type field and is filled by the eight-argument overload, which the
 * six-argument overload delegates to. template_ear_problem_1 lacks that field and is filled by the
 * seven-argument overload.
 */
package com.solrito.earaction.activities.yourear;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;

public class ProblemFactory {

    /**
     * Passes 0 for the header text and background, which the guards below treat as keeping the
     * template's own header; 0 is never a valid Android resource id.
     */
    public static void addProblem(int typeText, int causeText, int symptonsText, int therapyText, LinearLayout parent, Context c) {
        addProblem(0, 0, typeText, causeText, symptonsText, therapyText, parent, c);
    }

    public static void addProblem(int problemText, int problemBg, int typeText, int causeText, int symptonsText, int therapyText, LinearLayout parent, Context c) {
        View problem = LayoutInflater.from(c).inflate(R.layout.template_ear_problem_0, null);
        // Zero skips these setters: setText(0) would throw Resources.NotFoundException, and
        // setBackgroundResource(0) would clear the template background. The four body texts below
        // have no guard and need real string ids.
        if (problemText != 0) ((TextView) problem.findViewById(R.id.ear_overview_problem_header)).setText(problemText);
        if (problemBg != 0) ((LinearLayout) problem.findViewById(R.id.ear_overview_problem_header_background)).setBackgroundResource(problemBg);
        ((TextView) problem.findViewById(R.id.ear_overview_problem_type)).setText(typeText);
        ((TextView) problem.findViewById(R.id.ear_overview_problem_cause)).setText(causeText);
        ((TextView) problem.findViewById(R.id.ear_overview_problem_symptons)).setText(symptonsText);
        ((TextView) problem.findViewById(R.id.ear_overview_problem_therapy)).setText(therapyText);

        parent.addView(problem);
    }

    /**
     * Same steps as above, but on the template without a type field; EarProblems uses this form.
     */
    public static void addProblem(int problemText, int problemBg, int causeText, int symptonsText, int therapyText, LinearLayout parent, Context c) {
        View problem = LayoutInflater.from(c).inflate(R.layout.template_ear_problem_1, null);
        if (problemText != 0) ((TextView) problem.findViewById(R.id.ear_overview_problem_header)).setText(problemText);
        if (problemBg != 0) ((LinearLayout) problem.findViewById(R.id.ear_overview_problem_header_background)).setBackgroundResource(problemBg);
        ((TextView) problem.findViewById(R.id.ear_overview_problem_cause)).setText(causeText);
        ((TextView) problem.findViewById(R.id.ear_overview_problem_symptons)).setText(symptonsText);
        ((TextView) problem.findViewById(R.id.ear_overview_problem_therapy)).setText(therapyText);

        parent.addView(problem);
    }
}
