/*
 * Checks Token.canEat: a red big circle may take a ring of the same colour or a blue big circle,
 * but not a blue small ring that shares none of its traits.
 */
package com.ixbelix.core.model;

import static com.ixbelix.core.model.Boards.BLUE_CIRCLE_BIG;
import static com.ixbelix.core.model.Boards.BLUE_RING_SMALL;
import static com.ixbelix.core.model.Boards.RED_CIRCLE_BIG;
import static com.ixbelix.core.model.Boards.RED_RING_SMALL;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenTest {

    @Test
    public void eatsTheSameColourOrTheSameTypeAndSize() {
        assertTrue(RED_CIRCLE_BIG.canEat(RED_RING_SMALL));
        assertTrue(RED_CIRCLE_BIG.canEat(BLUE_CIRCLE_BIG));
        assertFalse(RED_CIRCLE_BIG.canEat(BLUE_RING_SMALL));
        // The same type with a different size is refused.
        assertFalse(RED_RING_SMALL.canEat(new Token(Token.Color.Blue, Token.Type.Ring, Token.Size.Medium)));
    }
}
