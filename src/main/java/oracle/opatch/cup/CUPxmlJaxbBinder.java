/*
 * Holds one JAXBContext for PatchComponentInfoCUP, created lazily by the synchronized getInstance.
 * It uses that context to unmarshal files_changed_by_OUI.xml into a PatchComponentInfoCUP and to
 * marshal one back with formatted output. Every JAXB failure, and a folder that cannot be made,
 * reaches the caller as a CUPXmlException carrying the cause's text.
 */
package oracle.opatch.cup;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import oracle.opatch.cup.jaxb.PatchComponentInfoCUP;

/**
 * Reads and writes files_changed_by_OUI.xml through JAXB.
 */
public class CUPxmlJaxbBinder
{
    private static CUPxmlJaxbBinder instance = null;

    private final JAXBContext context;

    private CUPxmlJaxbBinder() throws JAXBException
    {
        context = JAXBContext.newInstance(PatchComponentInfoCUP.class);
    }

    /**
     * If building the context fails, instance stays null, so the next call tries again.
     */
    public static synchronized CUPxmlJaxbBinder getInstance() throws CUPXmlException
    {
        if (instance == null)
        {
            try
            {
                instance = new CUPxmlJaxbBinder();
            }
            catch (JAXBException e)
            {
                throw new CUPXmlException("Cannot bind files_changed_by_OUI XML: " + e);
            }
        }
        return instance;
    }

    public PatchComponentInfoCUP loadFromXML(File xmlFile) throws CUPXmlException
    {
        try
        {
            // A new unmarshaller is made for each call, because unmarshallers are not thread-safe,
            // while the shared context is.
            return (PatchComponentInfoCUP) context.createUnmarshaller().unmarshal(xmlFile);
        }
        catch (JAXBException e)
        {
            throw new CUPXmlException("Cannot read " + xmlFile + ": " + e);
        }
    }

    /**
     * Writes the object to the file, creating the file's folder first.
     */
    public void saveToXML(PatchComponentInfoCUP cupXmlObj, File xmlFile) throws CUPXmlException
    {
        File dir = xmlFile.getParentFile();
        // A path with no parent (dir is null) or an existing folder skips mkdirs, which runs only
        // when the folder is missing.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs())
        {
            throw new CUPXmlException("Cannot create " + dir);
        }
        try
        {
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            m.marshal(cupXmlObj, xmlFile);
        }
        catch (JAXBException e)
        {
            throw new CUPXmlException("Cannot write " + xmlFile + ": " + e);
        }
    }
}
