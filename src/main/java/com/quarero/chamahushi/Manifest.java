/*
 * Holds the custom permission names declared under the app package, as string constants in a
 * nested permission class, so code can refer to them without retyping the literals.
 */
package com.quarero.chamahushi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quarero.chamahushi.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.quarero.chamahushi.permission.JPUSH_MESSAGE";
        public static final String MESSAGE = "com.quarero.chamahushi.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.quarero.chamahushi.permission.MIPUSH_RECEIVE";
    }
}
