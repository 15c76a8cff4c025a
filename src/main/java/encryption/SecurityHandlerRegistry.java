package encryption;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry that maps encryption parameters to security handlers.
 */
public final class SecurityHandlerRegistry
{
    /**
     * Shared registry, prefilled with the Standard and Adobe.PubSec handlers.
     */
    public static final SecurityHandlerRegistry INSTANCE = new SecurityHandlerRegistry();

    /**
     * getHandler reads handlersByName; handlersByParams maps params types to handler classes.
     */
    private final Map<String, Class<? extends SecurityHandler>> handlersByName = new HashMap<>();
    private final Map<Class<? extends EncryptionParams>, Class<? extends SecurityHandler>> handlersByParams = new HashMap<>();

    private SecurityHandlerRegistry()
    {
        registerHandler("Standard", StandardHandler.class, StandardParams.class);
        registerHandler("Adobe.PubSec", PublicKeyHandler.class, PublicKeyParams.class);
    }

    /**
     * Every reflection failure, including an exception thrown by the constructor itself, is
     * rethrown unchecked as a RuntimeException.
     */
    private SecurityHandler instantiate(Class<? extends SecurityHandler> handler,
                                        Class<?>[] parameterTypes, Object[] parameters)
    {
        try
        {
            return handler.getDeclaredConstructor(parameterTypes).newInstance(parameters);
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
        catch (InstantiationException e)
        {
            throw new RuntimeException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the handler for the supplied security name.
     *
     * @param name The security name.
     *
     * @return The security handler.
     */
    public SecurityHandler getHandler(String name)
    {
        // An unknown or null name returns null instead of throwing. Each call creates a new
        // handler through the no-argument constructor.
        Class<? extends SecurityHandler> handler = handlersByName.get(name);
        if (handler == null)
        {
            return null;
        }
        else
        {
            return instantiate(handler, new Class<?>[] {}, new Object[] {});
        }
    }

    /**
     * Registers a security handler.
     *
     * @param name The security name.
     * @param handler The security handler.
     * @param paramsType The corresponding encryption parameters type.
     */
    public void registerHandler(String name,
                                Class<? extends SecurityHandler> handler,
                                Class<? extends EncryptionParams> paramsType)
    {
        // Names must be unique; a duplicate throws before either map changes. Registering a params
        // type again replaces its earlier handler.
        if (handlersByName.containsKey(name))
        {
            throw new IllegalStateException("The security handler name is already registered");
        }
        handlersByName.put(name, handler);
        handlersByParams.put(paramsType, handler);
    }
}
