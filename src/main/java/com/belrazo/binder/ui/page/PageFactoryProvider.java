package com.belrazo.binder.ui.page;

/**
 * Page factory provider
 *
 */
public abstract class PageFactoryProvider {
    private static PageFactory factory = null;

    /**
     * Get the page factory, creating the default one on first use.
     */
    public static PageFactory getFactory() {
        // The factory is created lazily. The second check inside the lock stops two threads from
        // each creating one.
        if (factory == null) {
            synchronized(PageFactoryProvider.class) {
                if (factory == null) {
                    factory = new DefaultPageFactory();
                }
            }
        }

        return factory;
    }
}
