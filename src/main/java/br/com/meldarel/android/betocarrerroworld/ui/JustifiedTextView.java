package br.com.meldarel.android.betocarrerroworld.ui;

import android.content.Context;

/**
 * Tablet counterpart of JustifiedSmallTextView: the same justified text, drawn larger.
 */
public class JustifiedTextView extends JustifiedSmallTextView {

    public JustifiedTextView(Context context, String s) {
        super(context, s);
        // Read in onMeasure, so setting them after the superclass constructor is enough.
        this.textSize = 45;
        this.lineSpacing = 15;
    }
}
