/*
 * Starts the game in a 1280x720 desktop window through LWJGL; the tests open a window of the same
 * size but keep the JVM running on exit.
 */
package com.syleto.digger.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.syleto.digger.DiggerGame;

public class DesktopLauncher {
    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.width = 1280;
        config.height = 720;
        new LwjglApplication(new DiggerGame(), config);
    }
}
