/*
 * Holds one lazily created instance of an otherwise empty class.
 */
package com.Prisanex.Cat.HD;

public final class EmptyConfig {

    private EmptyConfig() {
    }

    static final class ConfigInstanceHolder {
        public static final EmptyConfig instance = new EmptyConfig();
    }

}
