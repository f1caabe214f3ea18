// Stand-in for Google Places' TypeFilter: the real SDK answers only through Google's Places servers;
// here only the ADDRESS constant the app passes.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
