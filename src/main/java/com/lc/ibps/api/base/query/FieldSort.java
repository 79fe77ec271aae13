package com.lc.ibps.api.base.query;

/**
 * A sort on one field.
 */
public class FieldSort {

    private final String field;

    private final Direction direction;

    /**
     * @param field     the field
     * @param direction its direction
     */
    public FieldSort(String field, Direction direction) {
        this.field = field;
        this.direction = direction;
    }

    /**
     * @return the field
     */
    public String getField() {
        return field;
    }

    /**
     * @return its direction
     */
    public Direction getDirection() {
        return direction;
    }
}
