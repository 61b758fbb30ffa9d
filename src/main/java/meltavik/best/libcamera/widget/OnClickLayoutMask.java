/*
 * Callback with one parameterless method and no other members.
 */
package meltavik.best.libcamera.widget;

public interface OnClickLayoutMask {
    public void onClickLayoutMask();
}
