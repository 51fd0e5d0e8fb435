/*
 * Stand-in for the sectioned RecyclerView adapter library (io.github.luizgrp.sectionedrecyclerviewadapter),
 * which no registry here serves. Written from the app's calls only: the layouts of a section.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Layout resource ids of a section's rows. An id left unset means the section has no such row.
 */
public final class SectionParameters {

    final Integer itemResourceId;
    final Integer headerResourceId;
    final Integer loadingResourceId;
    final Integer failedResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
        this.loadingResourceId = builder.loadingResourceId;
        this.failedResourceId = builder.failedResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the layout ids of a section.
     */
    public static final class Builder {

        private Integer itemResourceId;
        private Integer headerResourceId;
        private Integer loadingResourceId;
        private Integer failedResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder loadingResourceId(int loadingResourceId) {
            this.loadingResourceId = loadingResourceId;
            return this;
        }

        public Builder failedResourceId(int failedResourceId) {
            this.failedResourceId = failedResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
