// Stand-in for the factory of a Firebase-style component registry (Firebase's ComponentFactory), which Maven
// Central does not serve: it makes a component from the container (di.ContainerProvider is one).
package components;

public interface Provider {
    Object create(Container container);
}
