/*
 * Receives user actions on a listed file, by name and adapter position.
 */
package com.mellatix.dynamicqrcode.interfaces;

public interface ActionCallback {
    void actionDelete(String fileName);
    void actionPlay(String fileName);
    void actionEdit(int positionAdapter, String fileName);

    void actionDeleteVolume(String fileName);
}
