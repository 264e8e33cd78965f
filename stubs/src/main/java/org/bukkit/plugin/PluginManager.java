// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method) {}

    private final List<Handler> handlers = new ArrayList<>();

    /** Registers the listener's public @EventHandler methods; events reach them in this order. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Unlike Paper, this takes public methods only and ignores priority order.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                // A failing handler stops the remaining handlers here, whereas Paper logs the
                // error and goes on.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
