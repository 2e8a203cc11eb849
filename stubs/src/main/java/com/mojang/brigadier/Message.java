// Stand-in for Brigadier (not the real library): a message carried by a command error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
