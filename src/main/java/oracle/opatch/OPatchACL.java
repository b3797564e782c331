package oracle.opatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.NSession;

/**
 * Access gate: lets an allowed caller reach members that their classes keep to themselves.
 */
public class OPatchACL
{
    private static final String ALLOWED_PACKAGE = "oracle.opatch";

    /**
     * Calls a static method of OLogger that is not public, for a caller of this package.
     *
     * @param caller the object asking (an instance of a class in oracle.opatch)
     * @param method the method's name
     * @param args its arguments, or null for none
     * @return what the method returns
     * @throws IllegalAccessException if the caller is not allowed or OLogger has no such method
     */
    public static Object invokeOLogger(Object caller, String method, Object[] args)
        throws IllegalAccessException
    {
        checkCaller(caller);
        Object[] params = (args == null) ? new Object[0] : args;
        Method[] methods = OLogger.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method m = methods[i];
            if (!m.getName().equals(method) || !Modifier.isStatic(m.getModifiers())
                || m.getParameterTypes().length != params.length)
            {
                continue;
            }
            m.setAccessible(true);
            try
            {
                return m.invoke(null, params);
            }
            catch (IllegalArgumentException e)
            {
                // argument types differ: try the next method of that name
            }
            catch (InvocationTargetException e)
            {
                Throwable t = e.getCause();
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                if (t instanceof Error)
                    throw (Error) t;
                throw new RuntimeException(t.getMessage(), t);
            }
        }
        throw new IllegalAccessException(OLogger.getString("OUI-67981", new Object[] { "OLogger." + method }));
    }

    /**
     * Sets -local for the rest of the run, for a util session that patches the local node first.
     */
    public static void setLocal(Object caller, boolean local) throws IllegalAccessException
    {
        checkSession(caller);
        OPatchEnv.setLocal(local);
    }

    /**
     * Sets -all_nodes for the rest of the run, for a util session whose patches need all nodes.
     */
    public static void setAllNode(Object caller, boolean allNode) throws IllegalAccessException
    {
        checkSession(caller);
        OPatchEnv.setAllNode(allNode);
    }

    /**
     * Applies one patch of a util session to the home through the apply session.
     */
    public static void processApply(Object caller, ApplySession session, String patchLocation,
        String oracleHomePath, PatchObject patchObject, HashSet patchActions) throws IllegalAccessException
    {
        checkSession(caller);
        session.process(patchLocation, oracleHomePath, patchObject, patchActions);
    }

    /**
     * Checks the home against the patches a util session applied.
     */
    public static void verifyApply(Object caller, ApplySession session, IIPMRWServices rwServices,
        String oracleHomePath, PatchObject[] patchObjects) throws IllegalAccessException
    {
        checkSession(caller);
        session.verify(rwServices, oracleHomePath, patchObjects);
    }

    private static void checkSession(Object caller) throws IllegalAccessException
    {
        if (!(caller instanceof NSession))
        {
            String name = (caller == null) ? "null" : caller.getClass().getName();
            throw new IllegalAccessException(OLogger.getString("OUI-67982", new Object[] { name }));
        }
    }

    private static void checkCaller(Object caller) throws IllegalAccessException
    {
        String name = (caller == null) ? "null" : caller.getClass().getName();
        int dot = name.lastIndexOf('.');
        if (caller == null || dot < 0 || !name.substring(0, dot).equals(ALLOWED_PACKAGE))
        {
            throw new IllegalAccessException(OLogger.getString("OUI-67982", new Object[] { name }));
        }
    }
}
