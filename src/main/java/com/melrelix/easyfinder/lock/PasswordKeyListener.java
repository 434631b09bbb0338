/*
 * Keyboard listener for the lock pad that turns key codes into edits of the overlay's four
 * password boxes. Ordinary keys insert at the cursor of overlay.focusedInput, whose TextWatcher
 * then moves focus on. Delete clears the last filled box and steps back, code -3 submits through
 * checkPassword, and 47 runs checkEmergencyDialer. The swipe, text, press and release callbacks do
 * nothing.
 */
package com.melrelix.easyfinder.lock;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

class PasswordKeyListener implements KeyboardView.OnKeyboardActionListener {
    final LockOverlay overlay;
    PasswordKeyListener(LockOverlay overlay) {
        this.overlay = overlay;
    }
    
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Read before the branch, so focusedInput must never be null; only the insert branch uses
        // these values.
        Editable editable = overlay.focusedInput.getText();
        int start = overlay.focusedInput.getSelectionStart();
        // key code -3 submits the entered password, 47 starts the emergency dialer check
        if (primaryCode == -3) {
            overlay.checkPassword();
            overlay.passwordOne.requestFocus();
        } else if(primaryCode == 47) {
            overlay.checkEmergencyDialer(overlay.context, LockOverlay.handler);
        } else if(primaryCode == Keyboard.KEYCODE_DELETE) {
            // Deletes from the right. For example, with digits in boxes one and two and boxes
            // three and four empty, this branch clears box two and moves focus back to box one.
            if (!overlay.passwordFour.getText().toString().equals("")) {
                overlay.passwordFour.setText("");
                overlay.focusedInput = overlay.passwordFour;
                overlay.passwordThree.requestFocus();
            } else if (!overlay.passwordThree.getText().toString().equals("")) {
                overlay.passwordThree.setText("");
                overlay.focusedInput = overlay.passwordThree;
                overlay.passwordTwo.requestFocus();
            } else if (!overlay.passwordTwo.getText().toString().equals("")) {
                overlay.passwordTwo.setText("");
                overlay.focusedInput = overlay.passwordTwo;
                overlay.passwordOne.requestFocus();
            } else if (!overlay.passwordOne.getText().toString().equals("")) {
                overlay.passwordOne.setText("");
                overlay.focusedInput = overlay.passwordOne;
                overlay.passwordOne.requestFocus();
            }
        } else {
            // Any other code is taken as a character, e.g. 49 inserts "1". That box's length then
            // becomes 1 and afterTextChanged advances focus.
            editable.insert(start, Character.toString((char) primaryCode));
        }
    }
    
    @Override
    public void swipeUp() {}

    @Override
    public void swipeRight() {}

    @Override
    public void swipeLeft() {}

    @Override
    public void swipeDown() {}
    
    @Override
    public void onText(CharSequence text) {}
    
    @Override
    public void onRelease(int primaryCode) {}
    
    @Override
    public void onPress(int primaryCode) {}
}
