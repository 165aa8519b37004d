/*
 * Tests ResourceLookup over the Messages bundles, with rootClass set to Child so lookups go from
 * the resources package to its superclass's bus package, and overrideLocale choosing the bundle
 * locale. A key in both bundles comes from the child's, a key only in the parent's falls back to
 * it, a locale-specific bundle wins over the base one, changing overrideLocale takes effect on the
 * next lookup, and an absent key throws MissingResourceException.
 */
package resources;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;
import java.util.MissingResourceException;

public class ResourceLookupTest {
    /** Its bundles are resources.Messages, then bus.Messages of its superclass. */
    static class Child extends bus.BusProvider {
    }

    private ResourceLookup lookup(Locale locale) {
        ResourceLookup lookup = new ResourceLookup("Messages", null);
        lookup.rootClass = Child.class;
        lookup.overrideLocale = locale;
        return lookup;
    }

    @Test
    public void looksUpAlongClassHierarchyAndFormats() {
        ResourceLookup lookup = lookup(Locale.ENGLISH);
        assertEquals("child greeting", lookup.getString("greeting"));
        assertEquals("parent only", lookup.getString("parentOnly"));
        assertEquals("3 pages of Binder", lookup.format("pages", new Object[]{3, "Binder"}));
    }

    @Test
    public void localeBundleWinsAndChangeOfLocaleReloads() {
        ResourceLookup lookup = lookup(Locale.FRENCH);
        assertEquals("salut", lookup.getString("greeting"));
        lookup.overrideLocale = Locale.ENGLISH;
        assertEquals("child greeting", lookup.getString("greeting"));
    }

    @Test(expected = MissingResourceException.class)
    public void missingKeyThrows() {
        lookup(Locale.ENGLISH).getString("absent");
    }
}
