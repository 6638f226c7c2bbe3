package com.github.a.a;

import com.github.a.a.b.a;
import com.github.oxo42.stateless4j.StateConfiguration;
import com.github.oxo42.stateless4j.StateMachineConfig;

/**
 * Stand-in for the obfuscated form of stateless4j's StateMachineConfig: c(S) is configure, and
 * the state's configuration takes a(Action) as onEntry and a(T, S) as permit.
 */
public class d_2<S, T> extends StateMachineConfig<S, T>
{
    public State<S, T> c(S state)
    {
        return new State<S, T>(configure(state));
    }

    public static class State<S, T>
    {
        private final StateConfiguration<S, T> configuration;

        State(StateConfiguration<S, T> configuration)
        {
            this.configuration = configuration;
        }

        public State<S, T> a(a entryAction)
        {
            configuration.onEntry(entryAction);
            return this;
        }

        public State<S, T> a(T trigger, S destination)
        {
            configuration.permit(trigger, destination);
            return this;
        }
    }
}
