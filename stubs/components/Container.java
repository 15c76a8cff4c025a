// Stand-in for the container of a Firebase-style component registry (Firebase's ComponentContainer), which
// Maven Central does not serve: it hands a component factory the components it depends on, by class.
package components;

public interface Container {
    <T> T get(Class<T> type);
}
