/*
 * Carries one changed file of files_changed_by_OUI.xml as three plain strings. With FIELD access,
 * JAXB fills and reads the fields directly and writes them as elements in the order name, status,
 * fileLoc. The setters do no checking; required=true only marks the elements as mandatory in the
 * schema that JAXB derives.
 */
package oracle.opatch.cup.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One file an apply changed: its name, its state (ADDED, DELETED, MODIFIED) and its path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileInfo", propOrder = { "name", "status", "fileLoc" })
public class FileInfo
{
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String status;
    @XmlElement(required = true)
    protected String fileLoc;

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String value)
    {
        this.status = value;
    }

    public String getFileLoc()
    {
        return fileLoc;
    }

    public void setFileLoc(String value)
    {
        this.fileLoc = value;
    }
}
