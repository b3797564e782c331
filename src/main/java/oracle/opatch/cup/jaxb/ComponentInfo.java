package oracle.opatch.cup.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One inventory component an apply added or removed (status ADD or REMOVE), with the files it
 * changed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentInfo", propOrder = { "name", "version", "status", "file" })
public class ComponentInfo
{
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String version;
    @XmlElement(required = true)
    protected String status;
    protected List<FileInfo> file;

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String value)
    {
        this.version = value;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String value)
    {
        this.status = value;
    }

    /**
     * The live list of files; it is created on first use.
     */
    public List<FileInfo> getFile()
    {
        if (file == null)
        {
            file = new ArrayList<FileInfo>();
        }
        return this.file;
    }
}
