/*
 * Tracks the active screen as a stack of GameState values, where the last state pushed is the
 * current one. pushState and popState first change the stack, then activate the screen that
 * getCurrentScreen maps to the new top, then pass the new state to every registered listener in
 * registration order. The screen fields are public and set from outside. If the matching field is
 * still null, the state changes but no screen is activated.
 */
package com.syleto.digger;

import com.badlogic.gdx.audio.Music;
import com.syleto.digger.ui.BaseScreen;
import com.syleto.digger.ui.CreditsScrn;
import com.syleto.digger.ui.DonateScrn;
import com.syleto.digger.ui.Editor;
import com.syleto.digger.ui.IngameHud;
import com.syleto.digger.ui.MainMenu;
import com.syleto.digger.ui.SettingsScrn;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GameStateStack {

    public MainMenu mainMenu;
    public IngameHud ingameHud;
    public Editor editor;

    public SettingsScrn settingsScrn;
    public CreditsScrn creditsScrn;
    public DonateScrn donateScrn;
    private LinkedList<GameState> stack = new LinkedList<GameState>();

    private List<StateChangeListener> listeners = new ArrayList<StateChangeListener>();

    public Music mainTheme;

    public void addListener(StateChangeListener listener){
        listeners.add(listener);
    }

    public void removeListener(StateChangeListener listener){
        listeners.remove(listener);
    }
    public void pushState(GameState state){
        stack.addLast(state);
        BaseScreen screen = getCurrentScreen();
        if(screen!=null)
            screen.activate();
        notifyListeners();
    }

    /**
     * removeLast throws NoSuchElementException on an empty stack. Popping the only state leaves
     * nothing for getCurrentScreen to read, so at least one state must remain after the pop.
     */
    public void popState(){
        stack.removeLast();
        BaseScreen screen = getCurrentScreen();
        if(screen!=null)
            screen.activate();
        notifyListeners();

    }

    /**
     * Listeners must not add or remove listeners inside stateChanged. If they do, the for-each
     * over the ArrayList throws ConcurrentModificationException.
     */
    private void notifyListeners(){
        GameState newState = getCurrentState();
        for(StateChangeListener listener: listeners){
            listener.stateChanged(newState);
        }
    }

    public GameState getCurrentState(){
        return stack.getLast();
    }

    public BaseScreen getCurrentScreen(){
        BaseScreen screen;
        switch (getCurrentState()){
            case DONATE:
                screen = donateScrn;
                break;
            case MENU:
                screen = mainMenu;
                break;
            case SETTINGS:
                screen = settingsScrn;
                break;
            case INGAME:
                screen = ingameHud;
                break;
            case EDITOR:
                screen = editor;
                break;
            case CREDITS:
                screen = creditsScrn;
                break;
            default:
                screen = null;
        }
        return screen;
    }

    public static enum GameState {
        MENU, SETTINGS, INGAME, EDITOR, DONATE, CREDITS
    }

    public static interface StateChangeListener {
        void stateChanged(GameState newState);
    }
}
