/*
 * Builds a ConflictMap that relates patches to be applied to one another, and to patches already
 * installed in the home, by first indexing every bug and every file to the set of patches that
 * touch it. One shared builder holds four maps: checkBugsMap and checkFilesMap (bug or path to
 * patches), and bugConflictsMap and fileConflictMap (a patch's triplet id to every patch that
 * shares something with it). Each build call indexes its patches through initConflictMapBuilder,
 * then runs buildBugsConflict before buildFilesConflict, so pairs already related by bugs are
 * skipped in the file pass. Paths that prefix-match indexed archives, classes or directories are
 * linked as extra overlaps. When CUP support is on, overlapping files at the same patch level can
 * be dropped from a conflict, and the file's copy flag is set instead.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.CopyAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchComponent;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.patchlevel.CheckPatchLevel;
import oracle.opatch.patchlevel.FileVersion;
import oracle.opatch.patchlevel.PatchLevelRelation;

public final class ConflictMapBuilder
  implements IConflictMapBuilder
{
  /**
   * Multiplied by the patch count to give checkBugsMap's initial capacity; for example, 3 patches
   * give 192.
   */
  private final int DEFAULT_BUGS_SIZE = 64;
  /**
   * Multiplied by the patch count to give checkFilesMap's initial capacity; for example, 3 patches
   * give 1536.
   */
  private final int DEFAULT_FILES_SIZE = 512;
  /**
   * Created lazily by getInstance and cleared by destroyObject, so every caller in between shares
   * the same maps.
   */
  private static IConflictMapBuilder conflictMapBuilder;
  /**
   * A set holding more than one patch means those patches fix the same bug.
   */
  private HashMap<String, HashSet<IPatch>> checkBugsMap;
  /**
   * Directory entries are stored without their marker, and a set can gain patches through
   * container or directory prefix matching as well as through exact matches.
   */
  private HashMap<String, HashSet<IPatch>> checkFilesMap;
  /**
   * Each set is the union of the patch sets of all bugs the patch shares with others, so it
   * includes the patch itself.
   */
  private HashMap<String, HashSet<IPatch>> bugConflictsMap;
  /**
   * Each set is the union of the patch sets of all shared files of the patch, including the patch
   * itself.
   */
  private HashMap<String, HashSet<IPatch>> fileConflictMap;
  /**
   * Compared by reference only, so passing the same collection object again skips reindexing even
   * if its contents changed.
   */
  private Collection<IPatch> oldPi;
  /**
   * Set to true once an archive-like or class-like path has been linked by prefix; it turns on the
   * overlap expansion in buildFilesConflict.
   */
  private boolean container = false;
  /**
   * Set to true once a directory entry has been linked to a path inside it or a directory around
   * it; like container, it enables the overlap expansion.
   */
  private boolean dirContainer = false;

  /**
   * Returns the same builder on every call until destroyObject clears it, so maps built by one
   * call are visible to the next.
   */
  public static IConflictMapBuilder getInstance()
  {
    if (conflictMapBuilder == null) {
      conflictMapBuilder = new ConflictMapBuilder();
    }

    return conflictMapBuilder;
  }

  private ConflictMapBuilder()
  {
  }

  /**
   * Links a directory entry's patch to every indexed path below the directory and to every indexed
   * directory above it, then records the directory under a copy of the merged patch set. Example:
   * dir "/oh/lib" and key "/oh/lib/x.so" take the first branch, so the patch joins x.so's set and
   * that set is copied for "/oh/lib".
   */
  private void collectContainerDir(String file, IPatch patch)
  {
    // Entries ending in "!@!" denote directories
    if (!(file.endsWith("!@!"))) {
      return;
    }

    // Drops the three-character marker to get the plain directory path.
    String dir = file.substring(0, file.length() - 3);

    Set<Map.Entry<String, HashSet<IPatch>>> filesSet = this.checkFilesMap.entrySet();
    Iterator<Map.Entry<String, HashSet<IPatch>>> filesIter = filesSet.iterator();
    String newFile = "";

    // New keys are collected here and written after the loop, because putting a new key into
    // checkFilesMap while iterating its entry set would throw ConcurrentModificationException.
    HashMap<String, HashSet<IPatch>> temp = new HashMap();

    while (filesIter.hasNext()) {
      Map.Entry<String, HashSet<IPatch>> fileEntry = filesIter.next();
      String key = fileEntry.getKey();

      // The length test excludes an exact match, and the trailing separator keeps "/oh/lib" from
      // matching "/oh/library".
      if ((dir.length() != key.length()) && (key.startsWith(dir + File.separator)))
      {
        newFile = new String(key);

        this.dirContainer = true;

        // Only the value set of an existing key changes here, which is allowed during iteration.
        this.checkFilesMap.get(newFile).add(patch);

        // Only the first matching key's set is copied for this directory; later matches still gain
        // the patch but do not widen the copy.
        if (!(temp.containsKey(dir))) {
          HashSet<IPatch> tempPatchIds = new HashSet();
          Iterator patchIter = this.checkFilesMap.get(newFile).iterator(); while (patchIter.hasNext()) { IPatch tmp = (IPatch)patchIter.next();
            tempPatchIds.add(tmp);
          }

          temp.put(dir, tempPatchIds);
        }

      }
      else if ((dir.length() != key.length()) && (dir.startsWith(key + File.separator)))
      {
        // Because dir starts with key, this prefix equals key; for example, key "/oh" and dir
        // "/oh/lib" give "/oh".
        newFile = dir.substring(0, key.length());

        this.dirContainer = true;

        this.checkFilesMap.get(newFile).add(patch);

        if (!(temp.containsKey(dir))) {
          HashSet<IPatch> tempPatchIds = new HashSet();
          Iterator patchIter = this.checkFilesMap.get(newFile).iterator(); while (patchIter.hasNext()) { IPatch tmp = (IPatch)patchIter.next();
            tempPatchIds.add(tmp);
          }
          // This branch stores under the marked entry, while the first branch uses dir; the
          // write-back loop below puts both under dir.
          temp.put(file, tempPatchIds);
        }

      }

    }

    Set<Map.Entry<String, HashSet<IPatch>>> tempSet = temp.entrySet();
    Iterator<Map.Entry<String, HashSet<IPatch>>> tIter = tempSet.iterator();

    // Each collected set is copied and put under dir, replacing any existing set there, so with
    // two collected keys the last one in HashMap order wins.
    while (tIter.hasNext()) {
      Map.Entry<String, HashSet<IPatch>> tEntry = tIter.next();
      String key = tEntry.getKey();
      HashSet<IPatch> addPatchIds = new HashSet();

      Iterator patchIter = temp.get(key).iterator(); while (patchIter.hasNext()) { IPatch t = (IPatch)patchIter.next();
        addPatchIds.add(t);
      }
      this.checkFilesMap.put(dir, addPatchIds);
    }
  }

  /**
   * Runs only for the listed archive, object and class suffixes, and links the patch with indexed
   * paths that are a plain string prefix of the file or that start with the file. Example: file
   * "x.jar" and key "x.jar:Y.class" take the second branch, so the patch joins the key's set.
   */
  private void collectContainerFilesMap(String file, IPatch patch)
  {
    if ((!(file.endsWith(".a"))) && (!(file.endsWith(".o"))) && (!(file.endsWith(".class"))) && (!(file.endsWith(".jar"))) && (!(file.endsWith(".ear"))) && (!(file.endsWith(".war"))))
    {
      return;
    }

    boolean copyActionFile = false;

    // A path without ':' is treated as a copy-action file; the test below uses this flag.
    if (!(file.contains(":")))
      copyActionFile = true;
    else {
      copyActionFile = false;
    }

    Set<Map.Entry<String, HashSet<IPatch>>> filesSet = this.checkFilesMap.entrySet();
    Iterator<Map.Entry<String, HashSet<IPatch>>> filesIter = filesSet.iterator();
    String newFile = "";
    boolean copyOnly = false;

    HashMap<String, HashSet<IPatch>> temp = new HashMap();

    while (filesIter.hasNext()) {
      Map.Entry<String, HashSet<IPatch>> fileEntry = filesIter.next();

      String key = fileEntry.getKey();

      // When neither the file nor the key contains ':', the key is skipped, so prefix matching
      // only pairs paths where at least one side has ':'.
      if ((copyActionFile) && (!(key.contains(":")))) {
        copyOnly = true;
      }
      if (!(copyOnly))
      {
        // There is no separator check here, unlike collectContainerDir; an exact match is excluded
        // only by the length test.
        if ((file.length() != key.length()) && (file.startsWith(key))) {
          // Because file starts with key, this prefix is the key itself.
          newFile = file.substring(0, key.length());

          this.container = true;

          this.checkFilesMap.get(newFile).add(patch);

          if (!(temp.containsKey(file))) {
            HashSet<IPatch> tempPatchIds = new HashSet();
            Iterator patchIter = this.checkFilesMap.get(newFile).iterator(); while (patchIter.hasNext()) { IPatch tmp = (IPatch)patchIter.next();
              tempPatchIds.add(tmp);
            }
            temp.put(file, tempPatchIds);
          }
        }
        else if ((file.length() != key.length()) && (key.startsWith(file)))
        {
          newFile = new String(key);

          this.container = true;

          this.checkFilesMap.get(newFile).add(patch);

          if (!(temp.containsKey(file))) {
            HashSet<IPatch> tempPatchIds = new HashSet();
            Iterator patchIter = this.checkFilesMap.get(newFile).iterator(); while (patchIter.hasNext()) { IPatch tmp = (IPatch)patchIter.next();
              tempPatchIds.add(tmp);
            }
            temp.put(file, tempPatchIds);
          }

        }

      }

      // Reset for each key so one skipped key does not skip the rest.
      copyOnly = false;
    }

    // As in collectContainerDir, the merged set is copied under the file after iteration and
    // replaces any existing entry for it.
    Set<Map.Entry<String, HashSet<IPatch>>> tempSet = temp.entrySet();
    Iterator<Map.Entry<String, HashSet<IPatch>>> tIter = tempSet.iterator();

    while (tIter.hasNext()) {
      Map.Entry<String, HashSet<IPatch>> tEntry = tIter.next();
      String key = tEntry.getKey();
      HashSet<IPatch> addPatchIds = new HashSet();

      Iterator patchIter = temp.get(key).iterator(); while (patchIter.hasNext()) { IPatch t = (IPatch)patchIter.next();
        addPatchIds.add(t);
      }
      this.checkFilesMap.put(file, addPatchIds);
    }
  }

  /**
   * With fromOH false, creates or extends a bug entry for every bug and a file entry for every
   * path. With fromOH true, installed patches only join bug keys that already exist, and join file
   * keys directly only when they already exist, although the container helpers can still add an
   * entry for a prefix-matched path. Callers index the patches to be applied first, then call this
   * with installed patches.
   */
  private void collectBugsAndFilesMap(Collection<IPatch> pis, boolean fromOH)
  {
    Iterator patchIter = pis.iterator(); while (patchIter.hasNext()) { IPatch patch = (IPatch)patchIter.next();
      Collection bugs = patch.getBugs();
      Collection files = patch.getFiles();
      Iterator iter;
      String bug;
      for (iter = bugs.iterator(); iter.hasNext(); ) { bug = (String)iter.next();
        if ((fromOH) && (this.checkBugsMap.containsKey(bug))) {
          this.checkBugsMap.get(bug).add(patch);
        }
        else if (!(fromOH))
          if (this.checkBugsMap.containsKey(bug)) {
            this.checkBugsMap.get(bug).add(patch);
          }
          else {
            HashSet belongPatchIds = new HashSet();
            belongPatchIds.add(patch);
            this.checkBugsMap.put(bug, belongPatchIds);
          }
      }
      String fileOrDir;
      for (iter = files.iterator(); iter.hasNext(); ) { String file = (String)iter.next();
        fileOrDir = "";
        if (fromOH) {
          if (file.endsWith("!@!"))
            fileOrDir = file.substring(0, file.length() - 3);
          else {
            fileOrDir = file;
          }
          if (this.checkFilesMap.containsKey(fileOrDir)) {
            this.checkFilesMap.get(fileOrDir).add(patch);
          }
          // Receives the path without the directory marker, so only real file suffixes are tested.
          collectContainerFilesMap(fileOrDir, patch);
          if (file.endsWith("!@!")) {
            // Receives the marked entry because collectContainerDir checks for the marker itself.
            collectContainerDir(file, patch);
          }
        }
        else if (!(fromOH))
        {
          if (file.endsWith("!@!"))
            fileOrDir = file.substring(0, file.length() - 3);
          else {
            fileOrDir = file;
          }

          if (this.checkFilesMap.containsKey(fileOrDir)) {
            this.checkFilesMap.get(fileOrDir).add(patch);
          }
          collectContainerFilesMap(fileOrDir, patch);
          if (file.endsWith("!@!")) {
            collectContainerDir(file, patch);
          }
          // Checked again after the container helpers, because their write-back may already have
          // created this key with a merged set.
          if (!(this.checkFilesMap.containsKey(fileOrDir))) {
            HashSet belongPatchIds = new HashSet();
            belongPatchIds.add(patch);
            this.checkFilesMap.put(fileOrDir, belongPatchIds);
          }
        }
      }
    }
  }

  /**
   * The first call sizes the maps from the patch count and indexes the patches. A different
   * collection object clears all four maps and reindexes. The same object keeps the maps as they
   * are, including entries that installed patches added earlier.
   */
  private void initConflictMapBuilder(Collection<IPatch> pis)
  {
    if (this.oldPi == null) {
      this.checkBugsMap = new HashMap(pis.size() * DEFAULT_BUGS_SIZE);
      this.checkFilesMap = new HashMap(pis.size() * DEFAULT_FILES_SIZE);
      this.bugConflictsMap = new HashMap(pis.size());
      this.fileConflictMap = new HashMap(pis.size());
      collectBugsAndFilesMap(pis, false);
    }
    else if (this.oldPi != pis) {
      this.checkBugsMap.clear();
      this.checkFilesMap.clear();
      this.bugConflictsMap.clear();
      this.fileConflictMap.clear();
      collectBugsAndFilesMap(pis, false);
    }
    this.oldPi = pis;
  }

  /**
   * Returns true when pi overlays pc, when a composite pi is overlaid by pc, or when both have the
   * same patch id.
   */
  private boolean canIgnoreConflict(IPatch pi, IPatch pc)
  {
    boolean ignore = pi.getOverlaysID().contains(pc.getPatchId());
    if ((!(ignore)) && (pi.isComposite())) {
      ignore = pc.getOverlaysID().contains(pi.getPatchId());
    }
    if ((!(ignore)) && (pi.getPatchId().equals(pc.getPatchId()))) {
      ignore = true;
    }
    return ignore;
  }

  /**
   * For each patch, gathers every patch sharing any bug into bugConflictsMap under its triplet id,
   * then classifies each such pair as a generic CUP relation, no relation, a partial-overlap
   * conflict, or a superset or subset relation.
   */
  private void buildBugsConflict(Collection<IPatch> pis, ConflictMap conflictMap, boolean inter)
  {
    HashSet conflictPatches;
    Iterator conflictIter;
    Iterator patchIter = pis.iterator(); while (patchIter.hasNext()) { IPatch pi = (IPatch)patchIter.next();
      String tripletId = pi.getTripletId();
      Collection bugs = pi.getBugs();
      Iterator bugIter;
      IPatch conflictPatch;
      for (bugIter = bugs.iterator(); bugIter.hasNext(); ) { String bug = (String)bugIter.next();

        // This is not null because initConflictMapBuilder indexed every bug of the same collection
        // before this pass.
        conflictPatches = this.checkBugsMap.get(bug);
        // The set always contains pi itself, so a size above one means at least one other patch
        // shares the bug.
        if (conflictPatches.size() > 1) {
          if (this.bugConflictsMap.containsKey(tripletId))
            this.bugConflictsMap.get(tripletId).addAll(conflictPatches);
          else
            this.bugConflictsMap.put(tripletId, new HashSet(this.checkBugsMap.get(bug)));
        }
      }
      if (this.bugConflictsMap.containsKey(tripletId)) {
        conflictPatches = this.bugConflictsMap.get(tripletId);

        for (conflictIter = conflictPatches.iterator(); conflictIter.hasNext(); ) { conflictPatch = (IPatch)conflictIter.next();

          // Skips pi itself, any pair of composite patches, and an installed patch with pi's own
          // id.
          if ((conflictPatch == pi) || ((pi.isComposite()) && (conflictPatch.isComposite())) || ((conflictPatch.isInOh()) && (conflictPatch.getPatchId().equals(pi.getPatchId())))) {
            continue;
          }if ((OPatchEnv.isCUPSupported()) && 
            (conflictPatch.getOneOffEntry().getSupersetPatchIDs().contains(pi.getPatchId()))) {
            conflictMap.addGenericRelation(pi, conflictPatch, NPatchRelationDefinition.RelationDefinition.SUPERSET);
            conflictMap.addGenericRelation(conflictPatch, pi, NPatchRelationDefinition.RelationDefinition.SUBSET);

            continue;
          }

          if ((OPatchEnv.isCUPSupported()) && 
            (pi.getOneOffEntry().getSupersetPatchIDs().contains(conflictPatch.getPatchId()))) {
            conflictMap.addGenericRelation(conflictPatch, pi, NPatchRelationDefinition.RelationDefinition.SUPERSET);
            conflictMap.addGenericRelation(pi, conflictPatch, NPatchRelationDefinition.RelationDefinition.SUBSET);

            continue;
          }

          // Under CUP, an overlay link in either direction means no relation is recorded for the
          // pair.
          if ((OPatchEnv.isCUPSupported()) && ((
            (Arrays.asList(conflictPatch.getOneOffEntry().getOverLayPatchIDs()).contains(pi.getPatchId())) || (Arrays.asList(pi.getOneOffEntry().getOverLayPatchIDs()).contains(conflictPatch.getPatchId())))))
          {
            continue;
          }
          Set sameBugs = new HashSet(pi.getBugs());

          sameBugs.retainAll(conflictPatch.getBugs());

          int piLen = pi.getBugs().size();
          int pcLen = conflictPatch.getBugs().size();
          int prLen = sameBugs.size();

          // Both patches fix bugs outside the shared set, so this is a partial overlap and becomes
          // a conflict. Example: pi {1,2} and pc {2,3} give prLen 1, below both lengths, so they
          // conflict on [2].
          if ((prLen > 0) && (prLen < piLen) && (prLen < pcLen)) {
            NPatchRelations relations = conflictMap.getRelations(pi);
            if (!(relations.isGenericRelation(conflictPatch)))
            {
              ArrayList sameBugsArr = new ArrayList(sameBugs);

              conflictMap.addConflictRelation(pi, conflictPatch, true, sameBugsArr);

              // The reverse relation is added here only for installed patches; when both patches
              // are being applied, the reverse comes when the outer loop reaches the other patch.
              if (conflictPatch.isInOh())
                conflictMap.addConflictRelation(conflictPatch, pi, true, sameBugsArr);
            }

            continue;
          }
          // Now one bug set contains the other. Example: pi {1,2,3} and pc {2,3} give prLen 2
          // equal to pcLen, so pi is the superset. Identical sets give equal lengths and no
          // relation.
          if (prLen > 0) {
            ArrayList sameBugsArr = new ArrayList(sameBugs);
            if (piLen > pcLen) {
              conflictMap.addSupersetRelation(pi, conflictPatch, sameBugsArr);

              if (conflictPatch.isInOh())
                conflictMap.addSubsetRelation(conflictPatch, pi, sameBugsArr);
            }
            else if (piLen < pcLen) {
              conflictMap.addSubsetRelation(pi, conflictPatch, sameBugsArr);

              if (conflictPatch.isInOh())
                conflictMap.addSupersetRelation(conflictPatch, pi, sameBugsArr);
            }
          }
        }
      }
    }
  }

  /**
   * Works like buildBugsConflict on files: it gathers patches sharing a path into fileConflictMap,
   * applies the same CUP filters, widens the overlap through container and directory prefixes, and
   * under CUP drops same-version files before recording a conflict.
   */
  private void buildFilesConflict(Collection<IPatch> pis, ConflictMap conflictMap, boolean inter)
  {
    HashSet conflictPatches;
    Iterator conflictIter;
    Iterator patchIter = pis.iterator(); while (patchIter.hasNext()) { IPatch pi = (IPatch)patchIter.next();
      String tripletId = pi.getTripletId();
      Collection files = pi.getFiles();
      Iterator fileIter;
      IPatch conflictPatch;
      for (fileIter = files.iterator(); fileIter.hasNext(); ) { String file = (String)fileIter.next();

        String trueFile = "";
        if (file.endsWith("!@!"))
          trueFile = file.substring(0, file.length() - 3);
        else {
          trueFile = file;
        }
        // The lookup uses the path without the marker, matching how collectBugsAndFilesMap stored
        // directory entries.
        conflictPatches = this.checkFilesMap.get(trueFile);
        if (conflictPatches.size() > 1) {
          if (this.fileConflictMap.containsKey(tripletId))
            this.fileConflictMap.get(tripletId).addAll(conflictPatches);
          else
            this.fileConflictMap.put(tripletId, new HashSet(this.checkFilesMap.get(trueFile)));
        }
      }
      if (this.fileConflictMap.containsKey(tripletId)) {
        conflictPatches = this.fileConflictMap.get(tripletId);

        for (conflictIter = conflictPatches.iterator(); conflictIter.hasNext(); ) { conflictPatch = (IPatch)conflictIter.next();

          // Unlike the bug pass, an installed patch with pi's own id is not skipped here.
          if ((conflictPatch == pi) || ((pi.isComposite()) && (conflictPatch.isComposite()))) {
            continue;
          }if ((OPatchEnv.isCUPSupported()) && 
            (conflictPatch.getOneOffEntry().getSupersetPatchIDs().contains(pi.getPatchId()))) {
            conflictMap.addGenericRelation(pi, conflictPatch, NPatchRelationDefinition.RelationDefinition.SUPERSET);
            conflictMap.addGenericRelation(conflictPatch, pi, NPatchRelationDefinition.RelationDefinition.SUBSET);

            continue;
          }

          if ((OPatchEnv.isCUPSupported()) && 
            (pi.getOneOffEntry().getSupersetPatchIDs().contains(conflictPatch.getPatchId()))) {
            conflictMap.addGenericRelation(conflictPatch, pi, NPatchRelationDefinition.RelationDefinition.SUPERSET);
            conflictMap.addGenericRelation(pi, conflictPatch, NPatchRelationDefinition.RelationDefinition.SUBSET);

            continue;
          }

          if ((OPatchEnv.isCUPSupported()) && ((
            (Arrays.asList(conflictPatch.getOneOffEntry().getOverLayPatchIDs()).contains(pi.getPatchId())) || (Arrays.asList(pi.getOneOffEntry().getOverLayPatchIDs()).contains(conflictPatch.getPatchId())))))
          {
            continue;
          }
          // The raw entries are intersected, so a marked directory only matches the same marked
          // entry in the other patch.
          Set sameFiles = new HashSet(pi.getFiles());

          sameFiles.retainAll(conflictPatch.getFiles());

          // When prefix matching happened during indexing, marked entries become plain paths. Then
          // each of pi's paths whose indexed set holds both patches is added. For ".o", ".class"
          // or directory paths, it is added only when the other patch lists a proper prefix of it.
          if ((this.container) || (this.dirContainer)) {
            Set myFiles = pi.getFiles();

            Iterator iter = sameFiles.iterator();
            Set needToAdd = new HashSet();

            while (iter.hasNext()) {
              String file = (String)iter.next();
              if (file.endsWith("!@!")) {
                String trueFile = file.substring(0, file.length() - 3);
                // Removing through the iterator and adding after the loop avoids changing the set
                // while it is being iterated.
                iter.remove();
                needToAdd.add(trueFile);
              }
            }

            if (needToAdd.size() > 0) {
              sameFiles.addAll(needToAdd);
            }

            Iterator myFileIter = myFiles.iterator(); while (myFileIter.hasNext()) { String myFile = (String)myFileIter.next();
              String myTrueFile = "";
              if (myFile.endsWith("!@!"))
                myTrueFile = myFile.substring(0, myFile.length() - 3);
              else {
                myTrueFile = myFile;
              }
              Set myPatches = this.checkFilesMap.get(myTrueFile);
              if ((myPatches.contains(pi)) && (myPatches.contains(conflictPatch)))
              {
                if ((myTrueFile.endsWith(".o")) || (myTrueFile.endsWith(".class")) || (myFile.endsWith("!@!"))) {
                  Iterator conflictFileIter = conflictPatch.getFiles().iterator(); while (conflictFileIter.hasNext()) { String conflictfile = (String)conflictFileIter.next();
                    if (conflictfile.endsWith("!@!")) {
                      conflictfile = conflictfile.substring(0, conflictfile.length() - 3);
                    }

                    // Adds the path only when the other patch's entry is a strict prefix; for
                    // example, "lib/a.jar" against "lib/a.jar:X.class".
                    if ((conflictfile.length() == myTrueFile.length()) || (!(myTrueFile.startsWith(conflictfile)))) continue; sameFiles.add(myTrueFile);
                  }

                }
                else sameFiles.add(myTrueFile);
              }
            }

          }

          // This call removes same-version files from sameFiles, and a false result skips the pair
          // even if other overlap was found.
          if (OPatchEnv.isCUPSupported()) {
            boolean conflict = checkFileVersionConflict(sameFiles, pi, conflictPatch, inter);
            if (!(conflict)) {
              continue;
            }
          }

          int prLen = sameFiles.size();

          if (prLen > 0) {
            NPatchRelations relations = conflictMap.getRelations(pi);
            // Pairs already related by a generic relation or a conflict, including those from the
            // bug pass, are skipped, which is why the bug pass must run first.
            if ((relations.isGenericRelation(conflictPatch)) || (relations.isConflictOf(conflictPatch)))
            {
              continue;
            }
            ArrayList sameFilesArr = new ArrayList(sameFiles);

            // Passing false marks this as a file-based conflict, where the bug pass passes true.
            conflictMap.addConflictRelation(pi, conflictPatch, false, sameFilesArr);

            if (conflictPatch.isInOh())
              conflictMap.addConflictRelation(conflictPatch, pi, false, sameFilesArr);
          }
        }
      }
    }
  }

  /**
   * For each shared file, looks up both patches' copy actions and patch levels. Same level with
   * subtypes update/upgrade, upgrade/update or upgrade/upgrade is not a conflict: the file is
   * removed from sameFiles, and when inter is true pi's copy flag is set. A missing action or
   * level, a different level, or same level with any other subtype pair counts as a conflict. The
   * caller sees sameFiles changed in place.
   */
  private boolean checkFileVersionConflict(Set<String> sameFiles, IPatch pi, IPatch conflictPatch, boolean inter)
  {
    Iterator iter = sameFiles.iterator();
    boolean conflict = false;
    Set fileSameVersion = new HashSet();

    OLogger.debug("CUP_LOG: Number of overlapped files between: " + pi.getPatchId() + " and: " + conflictPatch.getPatchId() + " before checking file version: " + sameFiles.size());

    while (iter.hasNext()) {
      String file = (String)iter.next();

      CopyAction piCA = getCopyAction(pi, file);
      FileVersion piFV = null;
      if (piCA != null) {
        piFV = piCA.getFileVersionObject();
      }

      CopyAction conflictPatchPA = getCopyAction(conflictPatch, file);
      FileVersion conflictPatchFV = null;
      if (conflictPatchPA != null) {
        conflictPatchFV = conflictPatchPA.getFileVersionObject();
      }

      if ((piFV != null) && (piFV.getPl() != null) && (conflictPatchFV != null) && (conflictPatchFV.getPl() != null))
      {
        if (piFV.getPl().compare(conflictPatchFV.getPl()) == PatchLevelRelation.SAME)
        {
          // Update against upgrade at the same level: pi's copy is kept only when pi is not
          // installed.
          if ((piFV.getPatchSubType().equalsIgnoreCase("update")) && (conflictPatchFV.getPatchSubType().equalsIgnoreCase("upgrade")))
          {
            fileSameVersion.add(file);

            if (inter)
            {
              if (!(pi.isPoh())) {
                piCA.setCopyFlagBasedOnFileVersion(true);
                OLogger.printlnOnLog("CUP_LOG: Pi PLO patch:" + pi.getPatchId() + " and CUP patch:" + conflictPatch.getPatchId() + " have overlapped file:" + file + " with same file version:" + piFV.getPl().toString() + " . No conlfict. Do copy");
              }
              else {
                piCA.setCopyFlagBasedOnFileVersion(false);
                OLogger.printlnOnLog("CUP_LOG: Poh PLO patch:" + pi.getPatchId() + " and poh CUP patch:" + conflictPatch.getPatchId() + " have overlapped file:" + file + " with same file version:" + piFV.getPl().toString() + " . No conlfict. No copy");
              }
            }
          }
          else if ((piFV.getPatchSubType().equalsIgnoreCase("upgrade")) && (conflictPatchFV.getPatchSubType().equalsIgnoreCase("update")))
          {
            fileSameVersion.add(file);

            // Upgrade against update: pi copies only when neither patch is installed; in every
            // other case it does not copy.
            if (inter)
            {
              if ((!(pi.isPoh())) && (conflictPatch.isPoh())) {
                piCA.setCopyFlagBasedOnFileVersion(false);
                OLogger.printlnOnLog("CUP_LOG: Pi CUP patch:" + pi.getPatchId() + " and poh PLO patch:" + conflictPatch.getPatchId() + " have overlapped file:" + file + " with same file version:" + piFV.getPl().toString() + " . No conlfict. No copy");
              }
              else if ((!(pi.isPoh())) && (!(conflictPatch.isPoh()))) {
                piCA.setCopyFlagBasedOnFileVersion(true);
                OLogger.printlnOnLog("CUP_LOG: Pi CUP patch:" + pi.getPatchId() + " and pi PLO patch:" + conflictPatch.getPatchId() + " have overlapped file:" + file + " with same file version:" + piFV.getPl().toString() + " . No conlfict. Do copy(PLO file will overwrite this one later)");
              }
              else
              {
                piCA.setCopyFlagBasedOnFileVersion(false);
                OLogger.printlnOnLog("CUP_LOG: Poh CUP patch:" + pi.getPatchId() + " and poh PLO patch:" + conflictPatch.getPatchId() + " have overlapped file:" + file + " with same file version:" + piFV.getPl().toString() + " . No conlfict. No copy");
              }
            }
          }
          else if ((piFV.getPatchSubType().equalsIgnoreCase("upgrade")) && (conflictPatchFV.getPatchSubType().equalsIgnoreCase("upgrade")))
          {
            fileSameVersion.add(file);

            if (inter)
            {
              // OPatchEnv keeps a shared record of copied files, so across all upgrade/upgrade
              // pairs only the first one copies a given file.
              if (OPatchEnv.isFileAlreadyCopied(file)) {
                piCA.setCopyFlagBasedOnFileVersion(false);
                OLogger.printlnOnLog("CUP_LOG: CUP patch:" + pi.getPatchId() + " and other CUP patch:" + conflictPatch.getPatchId() + " have overlapped file:" + file + " with same file version:" + piFV.getPl().toString() + " . No conlfict. No copy(Already copied");
              }
              else
              {
                piCA.setCopyFlagBasedOnFileVersion(true);
                OPatchEnv.addFileAlreadyCopied(file);
                OLogger.printlnOnLog("CUP_LOG: CUP patch:" + pi.getPatchId() + " and other CUP patch:" + conflictPatch.getPatchId() + " have overlapped file:" + file + " with same file version:" + piFV.getPl().toString() + " . No conlfict. Doo copy(Copy one time");
              }
            }
          }
          else
          {
            // Same level but any other subtype pair, such as two updates, still counts as a
            // conflict.
            conflict = true;
            OLogger.printlnOnLog("CUP_LOG: Patch:" + pi.getPatchId() + " and other patch:" + conflictPatch.getPatchId() + " have overlapped file:" + file + " with same file version:" + piFV.getPl().toString() + " but it's still a file conflict (like both PLO have overlapped file with same file version");
          }
        }
        else
        {
          conflict = true;
          OLogger.printlnOnLog("CUP_LOG: Patch:" + pi.getPatchId() + " and other patch:" + conflictPatch.getPatchId() + " have overlapped file:" + file + " with different file version:" + piFV.getPl().toString() + " and " + conflictPatchFV.getPl().toString() + " and it's a file conflict");
        }
      }
      else conflict = true;
    }

    // Same-version files are removed only after the loop, so the set is not changed while being
    // iterated.
    sameFiles.removeAll(fileSameVersion);
    OLogger.debug("CUP_LOG: Number of overlapped files after checking file version: " + sameFiles.size());

    return conflict;
  }

  /**
   * Joins the home path, the action's path and its copy name with the platform separator and
   * compares the result with the file, ignoring case. Example: "/u01/oh" + "lib" + "x.so" gives
   * "/u01/oh/lib/x.so". Returns the first match across all components, or null when there is no
   * match or the patch is null.
   */
  private CopyAction getCopyAction(IPatch patch, String file)
  {
    CopyAction result = null;
    if (patch != null) {
      PatchComponent[] compArray = patch.getOneOffEntry().getAllComponents();
      for (PatchComponent c : compArray) {
        List copyList = c.getCopyList();
        for (Iterator copyIter = copyList.iterator(); copyIter.hasNext(); ) { CopyAction ca = (CopyAction)copyIter.next();
          String fillPathName = OPatchEnv.getOracleHome() + File.separator + ca.getPath() + File.separator + ca.getCopyName();
          if (file.equalsIgnoreCase(fillPathName)) {
            result = ca;
            return result;
          }
        }
      }
    }
    return result;
  }

  public IConflictMap build(String mapFile)
  {
    return null;
  }

  public void generate(String mapFile, IConflictMap map)
  {
  }

  /**
   * Runs without installed patches: optional patch-level check, indexing, better-patch selection
   * against an empty list, the bug pass then the file pass, and finally roll-up to the top-level
   * PSU.
   */
  public IConflictMap build(Collection<IPatch> pis)
  {
    if (OPatchEnv.isCUPSupported()) {
      CheckPatchLevel checkPL = new CheckPatchLevel(pis, null);
      checkPL.checkBetweenPi();
    }
    ConflictMap conflictMap = new ConflictMap(pis);

    initConflictMapBuilder(pis);

    ConflictMapBuilderUtil builderUtil = new ConflictMapBuilderUtil();
    builderUtil.selectBetterPatchAgainstOH(pis, new ArrayList(), conflictMap);
    builderUtil = null;

    buildBugsConflict(pis, conflictMap, false);
    buildFilesConflict(pis, conflictMap, false);

    conflictMap.collectRelationsToTopLevelPSU();
    conflictMap.setPohExist(false);

    return conflictMap;
  }

  /**
   * Compares the patches to be applied against installed ones. Inactive subset patches from
   * OracleHomeConflictMap are wrapped as new Patch objects and appended to pohs, so the caller's
   * collection gains them.
   */
  public IConflictMap build(Collection<IPatch> pis, Collection<IPatch> pohs)
  {
    if (OPatchEnv.isCUPSupported()) {
      CheckPatchLevel checkPL = new CheckPatchLevel(pis, pohs);
      checkPL.checkBetweenPiAndPoh();
    }
    OracleHomeConflictMap instance = OracleHomeConflictMap.getInstance();
    Map<IPatch, Collection<IPatch>> inactivePatchesMap = new HashMap();
    if (instance != null)
    {
      for (IPatch inactivePatch : instance.getSubsetIPatches())
      {
        IPatch patch = new Patch(inactivePatch.getOneOffEntry(), true);
        inactivePatchesMap.put(patch, instance.getSupersetPatches(inactivePatch));
        pohs.add(patch);
      }
    }

    ConflictMap conflictMap = new ConflictMap(pis, pohs);

    // Indexing the patches to be applied first means installed patches added next can only join
    // keys those patches already have.
    initConflictMapBuilder(pis);

    collectBugsAndFilesMap(pohs, true);

    ConflictMapBuilderUtil builderUtil = new ConflictMapBuilderUtil();
    builderUtil.selectBetterPatchAgainstOH(pis, pohs, conflictMap);
    builderUtil = null;

    buildBugsConflict(pis, conflictMap, true);
    buildFilesConflict(pis, conflictMap, true);

    // Runs after both conflict passes, adding subset and superset links between each inactive
    // wrapper and the installed patch whose id matches one of its recorded supersets.
    buildInactiveRelations(inactivePatchesMap, pohs, conflictMap);

    conflictMap.collectRelationsToTopLevelPSU();
    conflictMap.setPohExist(true);

    return conflictMap;
  }

  /**
   * Compares installed patches with one another. Each top-level PSU absorbs its sub-patches' bugs
   * and files, and those sub-patches are removed, so only top-level patches are compared.
   */
  public IConflictMap buildOH(Collection<IPatch> pohs)
  {
    if (OPatchEnv.isCUPSupported()) {
      CheckPatchLevel checkPL = new CheckPatchLevel(null, pohs);
      checkPL.checkBetweenPoh();
    }
    ArrayList psus = new ArrayList();

    ConflictMapBuilderUtil builderUtil = new ConflictMapBuilderUtil();
    HashMap pohMap = new HashMap(pohs.size());
    builderUtil.addSubPatchToPSU(pohs, pohMap);
    builderUtil.buildOverlayAndPrereqRelation(pohs, pohMap);

    Collection subPatchList = new ArrayList();
    for (IPatch poh : pohs) {
      if (poh.isTopLevelPSU()) {
        psus.add(poh);
        for (IPatch subPatch : poh.getSubPatches()) {
          // This changes the PSU's own bug and file collections, which later indexing and
          // comparison read.
          poh.getBugs().addAll(subPatch.getBugs());
          poh.getFiles().addAll(subPatch.getFiles());
          subPatchList.add(subPatch);
        }
      }
    }

    pohs.removeAll(subPatchList);

    ConflictMap conflictMap = new ConflictMap(pohs);

    // pohs is the caller's collection, so a repeat call with the same object skips reindexing.
    initConflictMapBuilder(pohs);

    buildBugsConflict(pohs, conflictMap, false);
    buildFilesConflict(pohs, conflictMap, false);

    // All PSUs are passed on; with more than two, toArray returns a new, larger array.
    if (psus.size() >= 2) {
      IPatch[] psusArray = new IPatch[2];
      psusArray = (IPatch[])psus.toArray(psusArray);
      CompositePatchCategorizer.buildPSURelation(psusArray, conflictMap);
    }
    return conflictMap;
  }

  /**
   * Each match adds a subset relation from the inactive patch and a superset relation back, both
   * with an empty list and the flag true.
   */
  private void buildInactiveRelations(Map<IPatch, Collection<IPatch>> inactivePatchesMap, Collection<IPatch> pohs, ConflictMap conflictMap)
  {
    for (IPatch inactivePatch : inactivePatchesMap.keySet())
      for (IPatch supersetPatch : inactivePatchesMap.get(inactivePatch))
        for (IPatch poh : pohs)
          if (poh.getPatchId().equals(supersetPatch.getPatchId())) {
            conflictMap.addSubsetRelation(inactivePatch, poh, new ArrayList(), true);

            conflictMap.addSupersetRelation(poh, inactivePatch, new ArrayList(), true);
          }
  }

  /**
   * After this, the next getInstance creates a new builder with no maps, so indexing starts fresh.
   */
  public static void destroyObject()
  {
    if (conflictMapBuilder != null)
      conflictMapBuilder = null;
  }
}
