/*
 * Contract for fragments that expose a display title through getTitle.
 */
package me.pelvevio.johannes.customsoundboard.fragment;

public interface FragmentActionBarTitle {

    String getTitle();

}
