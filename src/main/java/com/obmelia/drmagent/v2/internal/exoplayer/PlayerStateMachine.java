/*
 * Tracks a player's lifecycle state on a stack and rejects any move missing from fixed tables. For
 * a requested state, transition checks that the current top is listed as an allowed source. For
 * LAST_PUSHED_STATE, it checks that the entry under the top may follow the top, then pops. The
 * result is then either pushed, so a seek or buffering period sits above the state it interrupted,
 * or written over an existing entry. Invalid moves are logged and thrown as DRMAgentException with
 * INVALID_STATE.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.util.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public final class PlayerStateMachine {

    /**
     * Player states.
     *
     * LAST_PUSHED_STATE discards the state on top of the stack and returns to the one below it.
     * WILDCARD marks a state that may be entered from any previous state.
     */
    public static enum PlayerState {

        LAST_PUSHED_STATE,
        /**
         * Passing WILDCARD or NONE to transition reaches the default case of the source table and
         * throws INVALID_STATE.
         */
        WILDCARD,
        NONE, PLAYING, PREPARING, PREPARED, INITIALIZED, IDLE, STOPPED, PAUSED, SEEKING, BUFFERING, COMPLETE, END, ERROR, RELEASING
    }

    /**
     * Constructor
     */
    public PlayerStateMachine() {
        // NONE forms the bottom entry, and IDLE is the only state the tables allow to follow it.
        stateStack.push(PlayerState.NONE);
    }

    /**
     * Transition the state machine to a next state, throwing an exception if the state transition fails
     *
     * @param nextState The next state to go
     * @throws DRMAgentException
     */
    public synchronized void transition(PlayerState nextState) {

        PlayerState newPlayerState = null;

        // The top of the stack before any change. It serves as the source state on the normal path
        // and in log messages.
        final PlayerState srcState = stateStack.peek();

        if (nextState == PlayerState.LAST_PUSHED_STATE) {

            // At least two entries are needed, because the entry below the top becomes the new
            // current state.
            Preconditions.checkArgument(stateStack.size() >= 2);

            // Discard the pushed state; the state below it must be a valid successor of it
            final List<PlayerState> dstList;

            // dstState is the same top entry as srcState. The table lists which states may lie
            // under it and be returned to.
            final PlayerState dstState = stateStack.peek();
            switch (dstState) {
                // Reached when NONE is on top, so LAST_PUSHED_STATE from the initial stack throws.
                default:
                    throw new DRMAgentException("Unknown playerstate: " + dstState, DRMError.INVALID_STATE);

                case INITIALIZED:
                    dstList = Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED);
                    break;
                case PREPARING:
                    dstList = Arrays.asList(PlayerState.PREPARED, PlayerState.PREPARING);
                    break;
                case PREPARED:
                    dstList = Arrays.asList(PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.STOPPED, PlayerState.BUFFERING, PlayerState.PREPARED);
                    break;
                case BUFFERING:
                    dstList = Arrays.asList(PlayerState.SEEKING, PlayerState.PREPARING, PlayerState.PLAYING, PlayerState.PREPARED, PlayerState.PAUSED);
                    break;
                case PLAYING:
                    dstList = Arrays.asList(PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.STOPPED, PlayerState.COMPLETE);
                    break;
                case PAUSED:
                    dstList = Arrays.asList(PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.BUFFERING, PlayerState.COMPLETE);
                    break;
                case COMPLETE:
                    dstList = Arrays.asList(PlayerState.STOPPED, PlayerState.PLAYING);
                    break;
                case SEEKING:
                    dstList = Arrays.asList(PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.COMPLETE, PlayerState.PREPARED, PlayerState.SEEKING);
                    break;
                case STOPPED:
                    dstList = Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.STOPPED);
                    break;
                case IDLE:
                    dstList = Collections.singletonList(PlayerState.INITIALIZED);
                    break;
                case RELEASING:
                    dstList = Collections.singletonList(PlayerState.END);
                    break;
                case ERROR:
                    dstList = Collections.singletonList(PlayerState.END);
                    break;
                case END:
                    dstList = Collections.singletonList(PlayerState.END);
                    break;
            }

            Preconditions.checkArgument(!stateStack.isEmpty());
            // For example, the stack [PLAYING, BUFFERING] gives PLAYING. BUFFERING's list contains
            // PLAYING, so BUFFERING is popped and PLAYING becomes current.
            final PlayerState lastPopState = stateStack.get(stateStack.size() - 2);
            final boolean isValid = dstList.contains(lastPopState);

            if (isValid) {
                stateStack.pop();
                newPlayerState = lastPopState;
            } else {
                final String msg = "Invalid state transition " + lastPopState + " -> " + dstState;
                DRMAgentLogger.e("ExoplayerStateMachine", msg);
                throw new DRMAgentException(msg, DRMError.INVALID_STATE);
            }
        } else {
            // States from which the next state may be entered
            final List<PlayerState> srcList;
            // Each list names the states the current top must be in for nextState to be entered.
            // For example, PREPARING is reachable only from INITIALIZED, and END only from
            // RELEASING or END.
            switch (nextState) {
                default:
                    throw new DRMAgentException("Unknown playerstate: " + nextState, DRMError.INVALID_STATE);

                case INITIALIZED:
                    srcList = Arrays.asList(PlayerState.IDLE);
                    break;
                case IDLE:
                    srcList = Collections.singletonList(PlayerState.NONE);
                    break;
                case PREPARING:
                    srcList = Collections.singletonList(PlayerState.INITIALIZED);
                    break;
                case PREPARED:
                    srcList = Arrays.asList(PlayerState.INITIALIZED, PlayerState.PREPARING, PlayerState.SEEKING);
                    break;
                case BUFFERING:
                    srcList = Arrays.asList(PlayerState.PREPARING, PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.PREPARED, PlayerState.PAUSED);
                    break;
                case PLAYING:
                    srcList = Arrays.asList(PlayerState.PLAYING, PlayerState.PREPARED, PlayerState.SEEKING, PlayerState.STOPPED, PlayerState.PAUSED, PlayerState.BUFFERING);
                    break;
                case PAUSED:
                    srcList = Arrays.asList(PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.BUFFERING);
                    break;
                case COMPLETE:
                    srcList = Arrays.asList(PlayerState.STOPPED, PlayerState.PLAYING, PlayerState.PAUSED);
                    break;
                case SEEKING:
                    srcList = Arrays.asList(PlayerState.PLAYING, PlayerState.PREPARED, PlayerState.PAUSED, PlayerState.COMPLETE, PlayerState.BUFFERING, PlayerState.SEEKING);
                    break;
                case STOPPED:
                    srcList = Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.STOPPED, PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.BUFFERING, PlayerState.SEEKING);
                    break;
                case RELEASING:
                    srcList = Collections.singletonList(PlayerState.WILDCARD);
                    break;
                case ERROR:
                    srcList = Collections.singletonList(PlayerState.WILDCARD);
                    break;
                case END:
                    srcList = Arrays.asList(PlayerState.RELEASING, PlayerState.END);
                    break;
            }

            //Wildcard state?
            if (srcList.size() == 1 && srcList.contains(PlayerState.WILDCARD)) {
                DRMAgentLogger.v("ExoplayerStateMachine", "State %s is allowed for any previous state (currently %s)", nextState, srcState);
                newPlayerState = nextState;
            } else {
                final boolean isValid = srcList.contains(srcState);

                if (isValid) {
                    newPlayerState = nextState;
                } else {
                    final String msg = "Invalid state transition " + srcState + " -> " + nextState;
                    DRMAgentLogger.e("ExoplayerStateMachine", msg);
                    throw new DRMAgentException(msg, DRMError.INVALID_STATE);
                }
            }
        }

        boolean pushPlayerState;
        // After a LAST_PUSHED_STATE pop, this is the restored state rather than srcState.
        final PlayerState currentState = getState();

        // BUFFERING over SEEKING is pushed, and so are BUFFERING or SEEKING over PLAYING, PAUSED,
        // PREPARING or PREPARED, so a later LAST_PUSHED_STATE can return to the state below. Every
        // other move writes over an entry. For example, [PLAYING] followed by SEEKING gives
        // [PLAYING, SEEKING].
        switch (currentState) {
            default:
                pushPlayerState = false;
                break;

            case SEEKING:
                switch (newPlayerState) {
                    default:
                        pushPlayerState = false;
                        break;

                    case BUFFERING:
                        pushPlayerState = true;
                        break;
                }
                break;

            case PLAYING:
            case PAUSED:
            case PREPARING:
            case PREPARED:
                switch (newPlayerState) {
                    default:
                        pushPlayerState = false;
                        break;

                    case BUFFERING:
                    case SEEKING:
                        pushPlayerState = true;
                        break;
                }
                break;
        }

        if (pushPlayerState) {
            DRMAgentLogger.d("ExoplayerStateMachine", "State %s pushes state %s", newPlayerState, srcState);
            stateStack.push(newPlayerState);
        }

        else {

            // Look down the stack for a state the new state replaces
            int lookupIndex = stateStack.size();
            // The scan runs from the top down and stops at the nearest entry the new state
            // replaces. PAUSED replaces PLAYING and PLAYING replaces PREPARED, while other states
            // replace nothing. When nothing matches, lookupIndex ends at -1 and the top is
            // overwritten instead.
            boolean lookedBeforeValid= false;
            while (!lookedBeforeValid && --lookupIndex >= 0) {
                final PlayerState testState = stateStack.get(lookupIndex);

                // States that the new state replaces when found in the stack
                final List<PlayerState> transitLimits;
                switch (newPlayerState) {
                    default:
                        transitLimits = Collections.emptyList();
                        break;
                    case PAUSED:
                        transitLimits = Arrays.asList(PlayerState.PLAYING);
                        break;
                    case PLAYING:
                        transitLimits = Arrays.asList(PlayerState.PREPARED);
                        break;
                }

                lookedBeforeValid = transitLimits.contains(testState);
            }

            if (lookedBeforeValid) {
                // For example, [PLAYING, SEEKING] followed by PAUSED is not pushed, and the scan
                // finds PLAYING at index 0, giving [PAUSED, SEEKING]. The seek stays on top, and a
                // later LAST_PUSHED_STATE returns to PAUSED.
                DRMAgentLogger.d("ExoplayerStateMachine", "State replacement: %s -> %s", srcState, newPlayerState);
                // Replace the matching state found in the stack
                stateStack.setElementAt(newPlayerState, lookupIndex);
            } else {
                // For example, [PREPARING] followed by PREPARED gives [PREPARED]. After a
                // LAST_PUSHED_STATE pop with no match found, this writes the restored state back
                // onto itself.
                DRMAgentLogger.d("ExoplayerStateMachine", "State transition: %s -> %s", srcState, newPlayerState);
                // Otherwise replace the state on top of the stack
                stateStack.setElementAt(newPlayerState, stateStack.size() - 1);
            }
        }

    }

    /**
     * Never empty: the constructor pushes NONE, and the only pop requires at least two entries, so
     * peek always finds a top.
     */
    private Stack<PlayerState> stateStack = new Stack<>();

    /**
     * Get the current state
     *
     * @return the current state
     */
    public PlayerState getState() {
        return stateStack.peek();
    }

    public PlayerState getPreviousState() {
        // Returns the entry below the top, e.g. PLAYING for [PLAYING, BUFFERING], or NONE when the
        // stack holds a single entry.
        return stateStack.size() >= 2 ? stateStack.get(stateStack.size() - 2) : PlayerState.NONE;
    }
}
