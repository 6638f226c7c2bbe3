package com.github.a.a;

import com.github.oxo42.stateless4j.StateMachine;

/**
 * Stand-in for the obfuscated form of stateless4j's StateMachine: a() is getState, b(S) isInState
 * and a(T) fire, which throws IllegalStateException for a trigger the state does not permit.
 */
public class c_2<S, T> extends StateMachine<S, T>
{
    public c_2(S initialState, d_2<S, T> config)
    {
        super(initialState, config);
    }

    public S a()
    {
        return getState();
    }

    public boolean b(S state)
    {
        return isInState(state);
    }

    public void a(T trigger)
    {
        fire(trigger);
    }
}
