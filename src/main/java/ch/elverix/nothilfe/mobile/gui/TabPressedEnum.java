package ch.elverix.nothilfe.mobile.gui;

/**
 * Enum which names the different tabs which can be pressed
 */

public enum TabPressedEnum {
    /**
     * The first five match the five BottomNavigation buttons, while None and ExitApp name no
     * button.
     */
    Profile, Emergency, Test, Settings, Info, None,ExitApp
}
