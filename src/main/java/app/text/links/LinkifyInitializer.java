/*
 * Initialization hook that the LinkifyDelegate constructor calls; its body is empty.
 */
package app.text.links;

public abstract class LinkifyInitializer {
   public static void initialize(LinkTarget target) {
   }
}
