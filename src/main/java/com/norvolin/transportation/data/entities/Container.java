/*
 * Models a parcel that holds nested containers and plain item contents, plus an optional
 * destination and sensor. The bullet-span getters render the codes in either list as one
 * HTML-style string, skipping null codes and trimming the final line break. getItems returns the
 * containers when there are any and the contents otherwise. apply copies another container's
 * destination, sensor, both lists and packed value into this one.
 */
package com.norvolin.transportation.data.entities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Model that represents a parcel, with either containers or contents, or both.
 * May have a destination and a Sensor can also be attached.
 */
public final class Container extends Item {

    private static final String BULLET = "&#8226; ";

    /**
     * Its length is the count removed in getSpanWithoutLastLineBreak.
     */
    private static final String LINE_BREAK = "<br/>";

    public static final Container.Companion Companion = new Container.Companion();
    private List<Item> contents;
    private List<Container> containers;
    private Location destination;
    private Sensor sensor;
    /**
     * Starts as an empty string, not null. setPacked removes every "Z" from incoming values.
     */
    private String packed;
    private Integer id;
    /**
     * A new container counts as ready for packing until setPackingReady says otherwise.
     */
    private boolean packingReady;
    private boolean loading;

    public Container(String code) {
        super(code);
        this.contents = new ArrayList<>();
        this.containers = new ArrayList<>();
        this.packed = "";
        this.packingReady = true;
    }

    private final List<Item> createItems() {
        // When both lists have entries, only the containers are returned. The unchecked cast
        // presents the live containers list as Items without copying it, so changes made through
        // the result reach the containers field.
        return this.hasContainers() ? (List<Item>) (List) this.containers : this.contents;
    }

    /**
     * Entries with a null code are skipped. For codes A, null, B the result is "&#8226;
     * A<br/>&#8226; B", with no trailing break.
     */
    private final String createContentsBulletListSpan() {
        if (this.contents.isEmpty()) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            Iterator<Item> iterator = this.contents.iterator();

            while(true) {
                Item it;
                // The inner loop advances past items whose code field is null. The outer loop then
                // appends one bullet line for each remaining item.
                do {
                    if (!iterator.hasNext()) {
                        return getSpanWithoutLastLineBreak(builder);
                    }

                    it = iterator.next();
                } while(it.code == null);

                builder.append(BULLET);
                builder.append(it.getCode());
                builder.append(LINE_BREAK);
            }
        }
    }

    /**
     * Builds the same bullet string as the contents version, but from the codes of the nested
     * containers.
     */
    private final String createContainersBulletListSpan() {
        if (containers.isEmpty()) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            Iterator<Container> iterator = this.containers.iterator();

            while(true) {
                Container it;
                do {
                    if (!iterator.hasNext()) {
                        return getSpanWithoutLastLineBreak(builder);
                    }

                    it = iterator.next();
                } while(it.code == null);

                builder.append(BULLET);
                builder.append(it.getCode());
                builder.append(LINE_BREAK);
            }
        }
    }

    // Strips the trailing "<br/>" of the last bullet
    private final String getSpanWithoutLastLineBreak(StringBuilder builder) {
        // The builder is empty when every code was null. Deleting the line break would then
        // start at a negative index.
        if (builder.length() == 0) {
            return "";
        } else {
            // For "&#8226; A<br/>" (length 14) this deletes from index 9 to 14, which leaves
            // "&#8226; A".
            builder.delete(builder.length() - LINE_BREAK.length(), builder.length());
            return builder.toString();
        }
    }

    public final List<Container> getContainers() {
        return this.containers;
    }

    public static void containers$annotations() {
    }

    public final List<Item> getContents() {
        return this.contents;
    }

    public static void contents$annotations() {
    }

    public final Location getDestination() {
        return this.destination;
    }

    public final String getContentsBulletListSpan() {
        return createContentsBulletListSpan();
    }

    public final String getContainersBulletListSpan() {
        return createContainersBulletListSpan();
    }

    public final Sensor getSensor() {
        return this.sensor;
    }

    public final Integer getSensorAddress() {
        // Returns the attached sensor's id, or null when there is no sensor.
        return this.sensor != null ? this.sensor.getId() : null;
    }

    public final boolean hasDestination() {
        return this.destination != null;
    }

    public final boolean hasSensor() {
        // Needs both an attached sensor and a non-null id, so a sensor with a null id counts as no
        // sensor.
        return (this.sensor != null ? this.sensor.getId() : null) != null;
    }

    public final boolean hasContainers() {
        return !this.containers.isEmpty();
    }

    public final boolean hasContent() {
        return !this.contents.isEmpty();
    }

    public final boolean hasItems() {
        return this.hasContainers() || this.hasContent();
    }

    public final boolean isNotEmpty() {
        // Tests only the code, so a container with a code but no items still counts as not empty.
        return this.code != null;
    }

    public final List<Item> getItems() {
        return this.createItems();
    }

    public final void addContainers(Container container) {
        // Skips a container whose code equals this container's code, including the case where both
        // codes are null. Nothing else is checked for duplicates.
        if (!Objects.equals(this.code, container.code)) {
            this.containers.add(container);
        }

    }

    public final void addContents(Item content) {
        this.contents.add(content);
    }

    /**
     * Copies the element references into this container's own lists, so later changes to the
     * source's lists do not reach this one, but the elements themselves are shared. id, code,
     * loading and packingReady are left unchanged.
     */
    public final void apply(Container container) {
        this.destination = container.destination;
        this.sensor = container.sensor;
        this.containers.clear();
        this.containers.addAll(container.containers);
        this.contents.clear();
        this.contents.addAll(container.contents);
        // Goes through setPacked rather than plain assignment, so any "Z" in the source value is
        // stripped again.
        this.setPacked(container.packed);
    }

    public final void clearItems() {
        this.contents.clear();
        this.containers.clear();
    }

    public final void removeDestination() {
        this.destination = null;
    }

    public final void removeSensor() {
        this.sensor = null;
    }

    public final String getPacked() {
        return this.packed;
    }

    public final void setPacked(String packed) {
        // Removes every "Z", not only a trailing one. For example, "10:00Z" becomes "10:00", and
        // null stays null.
        this.packed = packed != null ? packed.replace("Z", "") : null;
    }

    public final boolean getPackingReady() {
        return this.packingReady;
    }

    public final void setPackingReady(boolean packingReady) {
        this.packingReady = packingReady;
    }

    public final Integer getId() {
        return this.id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final boolean getLoading() {
        return this.loading;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // The exact class check rejects subclasses. All remaining comparison is left to Item's
            // equals.
            return other != null && Container.class == other.getClass() && super.equals(other);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.id, this.contents, this.containers, this.destination, this.sensor, this.packed, this.loading, this.packingReady);
    }

    /**
     * Stores the caller's list itself. It must not be null, because hasContainers, createItems and
     * the bullet span dereference it.
     */
    public final void setContainers(List<Container> containers) {
        this.containers = containers;
    }

    /**
     * Stores the caller's list itself. It must not be null, because hasContent and the contents
     * bullet span dereference it.
     */
    public final void setContents(List<Item> contents) {
        this.contents = contents;
    }

    public final void setDestination(Location destination) {
        this.destination = destination;
    }

    public final void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
