/*
 * Device stand-in (not MIDlet code): JSR-135 javax.microedition.media.control.GUIControl,
 * which MicroEmulator 2.0.4 lacks. Only the member Renlerex uses (through VideoControl).
 * On the MIDlet's compile class path and on the emulator's run-time class path; never in the MIDlet jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

    /**
     * Unlike JSR-135's GUIControl, this stub lacks the USE_GUI_PRIMITIVE constant.
     */
    Object initDisplayMode(int mode, Object arg);
}
