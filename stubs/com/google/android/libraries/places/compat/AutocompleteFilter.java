/*
 * Stand-in for Google Places' AutocompleteFilter (places-compat, not served by the registry): keeps
 * the type filter the app sets; the stand-in autocomplete ignores it.
 */
package com.google.android.libraries.places.compat;

public class AutocompleteFilter {
    public final int typeFilter;

    AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
