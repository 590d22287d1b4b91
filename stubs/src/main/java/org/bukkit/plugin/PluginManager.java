// Stand-in for the Bukkit API, written from what MunyBlock calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final List<Consumer<Object>> handlers = new ArrayList<>();

	// Records each @EventHandler method that takes one event; callEvent hands it every event of that type.
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
				handlers.add(event -> {
					if (method.getParameterTypes()[0].isInstance(event))
						try {
							method.invoke(listener, event);
						} catch (ReflectiveOperationException e) {
							e.printStackTrace();
						}
				});
	}

	public void callEvent(Object event) {
		// In registration order, cancelled events included; Bukkit orders by priority.
		for (Consumer<Object> handler : handlers)
			handler.accept(event);
	}
}
