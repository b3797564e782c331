/*
 * Finds containment relations among patch entries in two groups, pis and pohs, and records them on
 * the shared OneOffEntry objects. Each check method sorts its entries by subtype into CUPs
 * (upgrade) and PLOs (update), then pairs them up. isComponentSubset matches components by name
 * and version, and one of the two patch-level tests then compares the matched pairs. A PLO that a
 * CUP covers at the same patch level gets that CUP added as overlay and prerequisite. A CUP
 * covered by another at the same or a lower level gets superset and subset IDs set on both, and
 * each finding is logged.
 */
package oracle.opatch.patchlevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.conflicttextualinterpreter.ConflictMap;
import oracle.opatch.conflicttextualinterpreter.IPatch;
import oracle.opatch.conflicttextualinterpreter.NPatchRelation;
import oracle.opatch.conflicttextualinterpreter.NPatchRelations;
import oracle.opatch.opatchlogger.OLogger;

// Class which provides public APIs to check pi and poh patches and see whether we have subsets across
// the patches or the patches can implicitly overlay other patch.
public class CheckPatchLevel
{
    /**
     * Patches of the pi group; when null, checkBetweenPi and checkBetweenPiAndPoh return without
     * doing anything.
     */
    Collection<IPatch> pis = null;
    /**
     * Patches of the poh group; only its upgrade entries take part in checkBetweenPiAndPoh.
     */
    Collection<IPatch> pohs = null;
    
    /**
     * Keeps the given collections by reference, and the check methods read them again on each
     * call, so later changes to them are seen.
     */
    public CheckPatchLevel(Collection<IPatch> pis, Collection<IPatch> pohs)
    {
        this.pis = pis;
        this.pohs = pohs;
    }
    /**
     * Relates pi entries among themselves; entries whose subtype is neither upgrade nor update
     * take no part.
     */
    public void checkBetweenPi() {
        if(pis == null) return;
        List<OneOffEntry> piPLOs = new ArrayList<OneOffEntry>();
        List<OneOffEntry> piCUPs = new ArrayList<OneOffEntry>();
        for(IPatch e: pis) {
            // An entry goes into at most one list, since one subtype cannot equal both words; case
            // is ignored, so UPGRADE counts too.
            if(e.getOneOffEntry().getSubType().equalsIgnoreCase("upgrade")) {
                piCUPs.add(e.getOneOffEntry());
            }
            if(e.getOneOffEntry().getSubType().equalsIgnoreCase("update")) {
                piPLOs.add(e.getOneOffEntry());
            }
        }
        for(OneOffEntry piCUP:piCUPs) {
            for(OneOffEntry piPLO:piPLOs){
                // Fresh lists for each pair, because isComponentSubset appends to them and the
                // level test reads them by index.
                List<PatchComponent> matchedPLOComponents = new ArrayList<PatchComponent>();
                List<PatchComponent> matchedCUPComponents = new ArrayList<PatchComponent>();
                // if the pi PLO's components are a subset of the CUP at the same patch level
                if(isComponentSubset(piPLO, piCUP, matchedPLOComponents, matchedCUPComponents)
                    && isTheSameComponentPatchLevel(matchedPLOComponents, matchedCUPComponents)){
                    // A PLO can collect several CUP IDs here, one for each CUP that covers it at
                    // the same level.
                    piPLO.addOverlayPatchIDs(new String[]{piCUP.getPatchID()});
                    piPLO.addPrereqPatchIDs(new String[]{piCUP.getPatchID()});
                    OLogger.printlnOnLog("CUP_LOG: Found pi PLO "+piPLO.getPatchID() +" implicitly overlays pi CUP: "+piCUP.getPatchID());
                }
            }
            for(OneOffEntry piCUP1:piCUPs) {
                // The identity check skips comparing a CUP with itself, which would always match;
                // distinct entries with equal components are still compared.
                if(piCUP1 == piCUP) continue;
                // if a pi CUP' component is a superset of the pi CUP component
                List<PatchComponent> matchedCUP1Components = new ArrayList<PatchComponent>();
                List<PatchComponent> matchedCUPComponents = new ArrayList<PatchComponent>();

                // Unlike the PLO test, a CUP counts as contained when each matched component's
                // level compares as SAME or LOWER against piCUP1's, so equal levels are not
                // required.
                if(isComponentSubset(piCUP, piCUP1, matchedCUPComponents, matchedCUP1Components)
                    && isTheSameorLessComponentPatchLevel(matchedCUPComponents, matchedCUP1Components)) {
                    // piCUP1 is superset of piCUP
                    piCUP1.setSubsetPatchID(piCUP.getPatchID());
                    // The superset records the subset's ID and the subset records the superset's
                    // ID; both setters run once for every matching pair, in iteration order.
                    piCUP.setSupersetPatchID(piCUP1.getPatchID());
                 
                    OLogger.printlnOnLog("CUP_LOG: Found pi CUP "+piCUP1.getPatchID() +" is superset of pi CUP: "+piCUP.getPatchID());
                }
            }
        }
    }
    /**
     * Same pairing as checkBetweenPi but for the poh group, with the CUP-to-CUP test done first
     * inside each outer pass.
     */
    public void checkBetweenPoh() {
        if(pohs == null) return;
        List<OneOffEntry> pohPLOs = new ArrayList<OneOffEntry>();
        List<OneOffEntry> pohCUPs = new ArrayList<OneOffEntry>();
        for(IPatch e: pohs) {
            if(e.getOneOffEntry().getSubType().equalsIgnoreCase("upgrade")) {
                pohCUPs.add(e.getOneOffEntry());
            }
            if(e.getOneOffEntry().getSubType().equalsIgnoreCase("update")) {
                pohPLOs.add(e.getOneOffEntry());
            }
        }
        for(OneOffEntry pohCUP1:pohCUPs) {
            for(OneOffEntry pohCUP2:pohCUPs) {
                // Skips self-pairs; every ordered pair of distinct CUPs is tested, so each
                // direction gets its own check across the two loops.
                if(pohCUP1 == pohCUP2) continue;
                List<PatchComponent> matchedCUP1Components = new ArrayList<PatchComponent>();
                List<PatchComponent> matchedCUP2Components = new ArrayList<PatchComponent>();
                if(isComponentSubset(pohCUP1, pohCUP2, matchedCUP1Components, matchedCUP2Components)
                        && isTheSameorLessComponentPatchLevel(matchedCUP1Components, matchedCUP2Components)){
                    // pohCUP1 is the contained entry here, so it receives the superset ID and
                    // pohCUP2 receives the subset ID.
                    pohCUP1.setSupersetPatchID(pohCUP2.getPatchID());
                    pohCUP2.setSubsetPatchID(pohCUP1.getPatchID());
                    OLogger.printlnOnLog("CUP_LOG: Found poh CUP "+pohCUP1.getPatchID()+" is a subset of other poh CUP: "+pohCUP2.getPatchID());
                }
            }
            for(OneOffEntry pohPLO:pohPLOs) {
                List<PatchComponent> matchedPLOComponents = new ArrayList<PatchComponent>();
                List<PatchComponent> matchedCUPComponents = new ArrayList<PatchComponent>();
                // Each PLO is tested again under every CUP and needs exact level equality on all
                // matched components.
                if(isComponentSubset(pohPLO, pohCUP1, matchedPLOComponents, matchedCUPComponents)
                        && isTheSameComponentPatchLevel(matchedPLOComponents, matchedCUPComponents)){
                    pohPLO.addOverlayPatchIDs(new String[]{pohCUP1.getPatchID()});
                    pohPLO.addPrereqPatchIDs(new String[]{pohCUP1.getPatchID()});
                    OLogger.printlnOnLog("CUP_LOG: Found poh PLO "+pohPLO.getPatchID() +
                                         " implicitly overlays poh CUP: "+pohCUP1.getPatchID());
                }
            }
        }
    }
    
    /**
     * Cross-group check that needs both collections non-null; poh PLOs are not collected, so only
     * poh CUPs are compared with pi CUPs and pi PLOs.
     */
    public void checkBetweenPiAndPoh() {
        if(pis == null || pohs == null) return;
        List<OneOffEntry> piCUPs = new ArrayList<OneOffEntry>();
        List<OneOffEntry> piPLOs = new ArrayList<OneOffEntry>();
        List<OneOffEntry> pohCUPs = new ArrayList<OneOffEntry>();
        for(IPatch e: pis) {
            if(e.getOneOffEntry().getSubType().equalsIgnoreCase("upgrade")) {
                piCUPs.add(e.getOneOffEntry());
            }
            if(e.getOneOffEntry().getSubType().equalsIgnoreCase("update")) {
                piPLOs.add(e.getOneOffEntry());
            }
        }
        for(IPatch e: pohs) {
            if(e.getOneOffEntry().getSubType().equalsIgnoreCase("upgrade")) {
                pohCUPs.add(e.getOneOffEntry());
            }
        }
        // compare poh CUPs against pi CUPs and pi PLOs
        for(OneOffEntry pohCUP : pohCUPs) {
            for(OneOffEntry piCUP : piCUPs) {
                List<PatchComponent> matchedPiCUPComponents = new ArrayList<PatchComponent>();
                List<PatchComponent> matchedPohCUPComponents = new ArrayList<PatchComponent>();
                // Tests the poh CUP as contained in the pi CUP; the following test tries the
                // opposite direction.
                if(isComponentSubset(pohCUP, piCUP, matchedPohCUPComponents, matchedPiCUPComponents)
                        && isTheSameorLessComponentPatchLevel(matchedPohCUPComponents, matchedPiCUPComponents)) {
                    pohCUP.setSupersetPatchID(piCUP.getPatchID());
                    piCUP.setSubsetPatchID(pohCUP.getPatchID());
                    OLogger.printlnOnLog("CUP_LOG: Found pi CUP "+piCUP.getPatchID() +" is a superset of  poh CUP: "+pohCUP.getPatchID());
                }
                if(isComponentSubset(piCUP, pohCUP, matchedPiCUPComponents, matchedPohCUPComponents)
                        && isTheSameorLessComponentPatchLevel(matchedPiCUPComponents, matchedPohCUPComponents)) {
                    piCUP.setSupersetPatchID(pohCUP.getPatchID());
                    pohCUP.setSubsetPatchID(piCUP.getPatchID());
                    OLogger.printlnOnLog("CUP_LOG: Found pi CUP "+piCUP.getPatchID() +" is a subset of  poh CUP: "+pohCUP.getPatchID());
                }
            }
            for(OneOffEntry piPLO : piPLOs) {
                List<PatchComponent> matchedPiPLOComponents = new ArrayList<PatchComponent>();
                List<PatchComponent> matchedPohCUPComponents = new ArrayList<PatchComponent>();
                // A pi PLO covered by a poh CUP at the same level gets that CUP as overlay and
                // prerequisite, as in the single-group checks.
                if(isComponentSubset(piPLO, pohCUP, matchedPiPLOComponents, matchedPohCUPComponents)
                        && isTheSameComponentPatchLevel(matchedPiPLOComponents, matchedPohCUPComponents)) {
                    piPLO.addOverlayPatchIDs(new String[]{pohCUP.getPatchID()});
                    piPLO.addPrereqPatchIDs(new String[]{pohCUP.getPatchID()});
                    OLogger.printlnOnLog("CUP_LOG: Found pi PLO "+piPLO.getPatchID() +" implicitly overlays poh CUP: "+pohCUP.getPatchID());
                }
            }
        }
    }
    /**
     * 
     * Check if subset' components are subset of superset's component
     * Note, all of subset's components should exist in the superset
     * matchedInSubComponents is the corresponding subset component
     * matchedinSuperComponents is the corresponding superset component
     * @param subset
     * @param superSet
     * @param matchedInSubComponents
     * @param matchedinSuperComponents
     * @return true if every component of subset is found in superSet
     */
    private boolean isComponentSubset(OneOffEntry subset, OneOffEntry superSet, 
                                     List<PatchComponent> matchedInSubComponents, List<PatchComponent> matchedinSuperComponents)
    {
        // Matching ignores case in both name and version, and each sub component is paired only
        // with the first super component that matches. The loop does not stop at a miss, so the
        // lists keep every matched pair even when the result is false. Example: sub {A 1.0, B 2.0}
        // against super {a 1.0, B 2.0, C 3.0} gives true with pairs (A,a) and (B,B). A subset with
        // no components gives true and empty lists.
        boolean result = true;
        PatchComponent subComps[] = subset.getIncludedPatchComponents();
        PatchComponent superComps[] = superSet.getIncludedPatchComponents();
        for(PatchComponent cSub: subComps) {
            boolean matched = false;
            for(PatchComponent cSuper:superComps) {
                if(cSub.getName().equalsIgnoreCase(cSuper.getName()) &&
                   cSub.getVersion().equalsIgnoreCase(cSuper.getVersion())) {
                    matched = true;
                    // Both lists grow together, so index i in one pairs with index i in the other,
                    // which both level tests depend on.
                    matchedInSubComponents.add(cSub);
                    matchedinSuperComponents.add(cSuper);
                    break;
                }
            }
            if(!matched) {
                result = false;
            }
        }
        return result;
    }

    /**
     * assume the component order in the list is the same 
     * @param matchedSubComponents
     * @param matchedSuperComponents
     * @return true if every pair of components has the same patch level
     */
    private boolean isTheSameComponentPatchLevel(List<PatchComponent> matchedSubComponents, List<PatchComponent> matchedSuperComponents) {
        // Fails if any pair has a missing patch level or compares as anything but SAME, and keeps
        // looping after a failure; empty lists give true.
        boolean result = true;
        for(int i =0;i<matchedSubComponents.size();i++) {
            PatchComponent cSub = matchedSubComponents.get(i);
            PatchComponent cSuper = matchedSuperComponents.get(i);
            if(cSub.getPatchLevelObj() == null || cSuper.getPatchLevelObj() == null 
                       || cSub.getPatchLevelObj().compare(cSuper.getPatchLevelObj()) != PatchLevelRelation.SAME) {
                result = false;
            }
        }
        return result;
    }
    /**
     * Like isTheSameComponentPatchLevel, but also accepts a LOWER result from comparing the sub
     * level with the super level; a null level on either side still fails the pair.
     */
    private boolean isTheSameorLessComponentPatchLevel(List<PatchComponent> matchedSubComponents, List<PatchComponent> matchedSuperComponents) {
        boolean result = true;
        for(int i =0;i<matchedSubComponents.size();i++) {
            PatchComponent cSub = matchedSubComponents.get(i);
            PatchComponent cSuper = matchedSuperComponents.get(i);
            if(cSub.getPatchLevelObj() == null || cSuper.getPatchLevelObj() == null ||
               (cSub.getPatchLevelObj().compare(cSuper.getPatchLevelObj()) != PatchLevelRelation.SAME &&
                cSub.getPatchLevelObj().compare(cSuper.getPatchLevelObj()) != PatchLevelRelation.LOWER)) {
                result = false;
            }
        }
        return result;
    }
    /**
     * public methods to print the IPatch conflicts
     * @param map to be printed
     */
    public static void printConflictMap(ConflictMap map)
    {
        // Prints the relation groups of each key patch; HashMap key order is unspecified, so the
        // order of patches in the output can vary between runs.
        HashMap<IPatch, NPatchRelations> rm = map.getRelationsMap();
        Set<IPatch> keyset = rm.keySet();
        for(IPatch p: keyset)
        {
            NPatchRelations relations = rm.get(p);
            printRelations(relations);
        }
    }
    private static void printRelations(NPatchRelations relations)
    {
        // Groups are printed one after another in this order, with no separator between them.
        printRelation(relations.getSubsets());
        printRelation(relations.getBetters());
        printRelation(relations.getConflicts());
        printRelation(relations.getDuplicates());
        printRelation(relations.getSingleConflicts());
        printRelation(relations.getSingleSubsets());
        printRelation(relations.getSingleSupersets());
        printRelation(relations.getSubsets());        
    }
    private static void printRelation(Collection<NPatchRelation> colRel)
    {
        for(NPatchRelation p:colRel)
        {
            // Writes to standard output rather than the OLogger log used by the checks, one line
            // per relation with both patch IDs and the relation's description.
            System.out.println("From: "+p.from().getPatchId()+" to:"+p.to().getPatchId() + " relation: "+p.getDef().getDescription());
        }
    }
}
