/*
 * Checks TypesContainer: creating instances by class name or by class, one shared singleton per
 * class name, the errors for blank, unknown and unconstructible types, lookup through the context
 * class loader, and a replaceable TypeCreator. All of these act on static state, so tearDown turns
 * the deploy flag off, clears the request context and installs a creator that calls newInstance.
 */
package kd.bos.dataentity;

import java.util.ArrayList;

import kd.bos.context.RequestContext;
import kd.bos.util.ConfigurationUtil;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class TypesContainerTest {

    @After
    public void tearDown() {
        ConfigurationUtil.setProperty("jar_deploy_enable", null);
        RequestContext.set(null);
        // Reinstalling a plain creator undoes the one that usesTheCreatorThatWasSet sets.
        TypesContainer.setTypeCreator(new TypesContainer.TypeCreator() {
            @Override
            public <T> T createInstance(Class<T> cls) throws Exception {
                return cls.newInstance();
            }
        });
    }

    @Test
    public void createsInstancesAndSharesOneSingletonPerClass() {
        assertTrue(TypesContainer.createInstance("java.util.ArrayList") instanceof ArrayList);
        assertTrue(TypesContainer.createInstance(ArrayList.class) instanceof ArrayList);
        // Each createInstance call builds a new object, unlike the singleton lookup below.
        assertNotSame(TypesContainer.createInstance(ArrayList.class), TypesContainer.createInstance(ArrayList.class));
        Object singleton = TypesContainer.getOrRegisterSingletonInstance("java.util.LinkedList");
        // A name with surrounding spaces gives the same singleton, so the test expects names to be
        // trimmed before lookup.
        assertSame(singleton, TypesContainer.getOrRegisterSingletonInstance(" java.util.LinkedList "));
    }

    @Test
    public void rejectsBlankUnknownAndUnconstructibleTypes() {
        try {
            TypesContainer.createInstance("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            TypesContainer.createInstance("no.such.Type");
            fail();
        } catch (RuntimeException e) {
            // An unknown name without the deploy path fails with a message ending "no.such.Type
            // not find."
            assertTrue(e.getMessage(), e.getMessage().endsWith("no.such.Type not find."));
        }
        try {
            // Integer has no no-argument constructor, so the default creator fails and the error
            // has the "failed to  Create Instance" prefix, with its double space.
            TypesContainer.createInstance(Integer.class);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("java.lang.Integer failed to  Create Instance"));
        }
    }

    @Test
    public void resolvesThroughTheContextClassLoaderWhenDeployIsOnAndTheRequestHasAnAccount() {
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        // A loader that sees only the JDK's classes stands for a deploy loader without this module.
        thread.setContextClassLoader(new ClassLoader(null) {
        });
        try {
            RequestContext.set(new RequestContext("acct", "t1", "tc1"));
            // The deploy flag is still off, so the restricted loader is not used and this module's
            // class is found.
            assertSame(TypesContainer.class, TypesContainer.getOrRegister(TypesContainer.class.getName()));

            ConfigurationUtil.setProperty("jar_deploy_enable", "true");
            // With the flag on and an account set, the JDK class is found through the restricted
            // context loader.
            assertSame(ArrayList.class, TypesContainer.getOrRegister("java.util.ArrayList"));
            // That loader cannot see this module's classes, so the lookup returns null.
            assertNull(TypesContainer.getOrRegister(TypesContainer.class.getName()));
            try {
                TypesContainer.createInstance("no.such.Type");
                fail();
            } catch (RuntimeException e) {
                // On this path an unknown name gives the creation-failure message, not the "not
                // find." one.
                assertEquals("no.such.Type failed to  Create Instance.", e.getMessage());
            }

            // A blank account turns the context-loader path off again, even though the flag is
            // still on.
            RequestContext.set(new RequestContext(" ", "t1", "tc1"));
            assertSame(TypesContainer.class, TypesContainer.getOrRegister(TypesContainer.class.getName()));
        } finally {
            // The original loader is restored in finally, so a failed assertion cannot leave the
            // thread with the restricted loader.
            thread.setContextClassLoader(original);
        }
    }

    @Test
    public void usesTheCreatorThatWasSet() {
        TypesContainer.setTypeCreator(new TypesContainer.TypeCreator() {
            @Override
            public <T> T createInstance(Class<T> cls) {
                // This creator ignores the class it is given, and the cast succeeds only because
                // the test asks for StringBuilder.
                return cls.cast(new StringBuilder("made"));
            }
        });
        assertEquals("made", TypesContainer.createInstance(StringBuilder.class).toString());
    }
}
