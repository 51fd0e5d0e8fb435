/*
 * Stand-in for the sectioned RecyclerView adapter library (io.github.luizgrp.sectionedrecyclerviewadapter),
 * which no registry here serves. Written from the app's calls only.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Section that always shows its items: it has no loading or failed row.
 */
public abstract class StatelessSection extends Section {

    public StatelessSection(SectionParameters parameters) {
        super(parameters);
    }
}
