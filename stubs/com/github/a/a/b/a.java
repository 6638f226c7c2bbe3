package com.github.a.a.b;

import com.github.oxo42.stateless4j.delegates.Action;

/**
 * Stand-in for the obfuscated form of stateless4j's Action, the entry action of a state: it is
 * stateless4j's own Action.
 */
public interface a extends Action
{
}
