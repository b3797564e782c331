package oracle.opatch.cup.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The content of files_changed_by_OUI.xml: the patch's ids and the components its apply added or
 * removed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "patchID", "upi", "component" })
@XmlRootElement(name = "patchComponentInfo")
public class PatchComponentInfoCUP
{
    @XmlElement(required = true)
    protected String patchID;
    @XmlElement(name = "UPI", required = true)
    protected String upi;
    protected List<ComponentInfo> component;

    public String getPatchID()
    {
        return patchID;
    }

    public void setPatchID(String value)
    {
        this.patchID = value;
    }

    public String getUPI()
    {
        return upi;
    }

    public void setUPI(String value)
    {
        this.upi = value;
    }

    /**
     * The live list of components; it is created on first use.
     */
    public List<ComponentInfo> getComponent()
    {
        if (component == null)
        {
            component = new ArrayList<ComponentInfo>();
        }
        return this.component;
    }
}
