/* Stand-in for Minecraft's RenderTickCounter (class_9779): the stand-in client draws whole ticks. */
package net.minecraft;

public interface class_9779 {
    class_9779 ZERO = new class_9779() {};
}
