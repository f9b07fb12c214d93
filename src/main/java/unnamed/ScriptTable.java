/*
 * Parses the script file line by line into chapters, actor records and buff batches. An @chapter
 * line appends a Chapter to GameScreen.chapters. An @rec line opens a record, and each following
 * @ev line is turned by createEvent into a GameEvent subtype and added to a batch of the open
 * record. The state that load shares across lines is the open record, its base size and its owner
 * id, so @ev lines apply to the last @rec above them. A chapter must appear before any record that
 * names it as owner.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Scripts of /provide/script.txt (CRLF lines):
 * <pre>
 * &#64;chapter|&#64;id=|&#64;mapId=|&#64;x=|&#64;y=|&#64;w=|&#64;h=|
 * &#64;rec|&#64;owner=c&lt;chapterId&gt; or a&lt;actorId&gt; or buff|&#64;id=|&#64;auto=true|&#64;marker=0|
 * &#64;ev|&#64;b=&lt;batch&gt;|&#64;type=|&#64;p1=..&#64;p5=|&#64;text=|&#64;cap=|&#64;flag=|&#64;speaker=|&#64;flip=|&#64;map=|&#64;x=|&#64;y=|&#64;zoom=|&#64;opts=a,b|&#64;vals=1,2|
 * </pre>
 * A record is a Vector: [0] id String, [1] auto-start Boolean, [2] marker String, [3..] batches
 * (Vector of GameEvent). Chapter records go to the chapter's events, actor records are kept here
 * until the actor is created (recordsFor), buff batches go to GameScreen.buffList without header.
 */
public final class ScriptTable {
  /**
   * Maps an Integer actor id to that actor's Vector of records.
   */
  private static Hashtable actorRecords = new Hashtable();

  /** Records of an actor id (Vector of records; empty if it has none). */
  public static Vector recordsFor(int actorId) {
    Vector records = (Vector) actorRecords.get(new Integer(actorId));
    // The empty Vector for an unknown id is not stored, so load puts it back into the table after
    // adding to it.
    return records != null ? records : new Vector();
  }

  public static void load() {
    // The actor table and buffList are reset here, but chapters are only appended to
    // GameScreen.chapters, which is not cleared.
    actorRecords = new Hashtable();
    GameScreen.buffList = new Vector();
    String text = Draw.readText("/provide/script.txt");
    Vector record = null;
    int base = 0;
    int ownerId = 0;
    // Only lines ended by CRLF are read, so a last line with no line break after it is ignored.
    for (int start = 0, end; (end = text.indexOf("\r\n", start)) >= 0; start = end + 2) {
      String line = text.substring(start, end);
      if (line.startsWith("@chapter|")) {
        Chapter chapter = new Chapter();
        chapter.id = number(line, "@id");
        chapter.mapId = number(line, "@mapId");
        chapter.area = new Rect(number(line, "@x"), number(line, "@y"), number(line, "@w"), number(line, "@h"));
        chapter.events = new Vector();
        GameScreen.chapters.addElement(chapter);
      } else if (line.startsWith("@rec|")) {
        String owner = Draw.extractValue(line, "@owner", "|");
        if (owner.equals("buff")) {
          record = GameScreen.buffList;
        } else {
          // The owner code's first character picks chapter ('c') or actor; the rest is parsed as
          // the id, so "c12" gives 12.
          ownerId = Integer.parseInt(owner.substring(1));
          record = new Vector();
          record.addElement(Draw.extractValue(line, "@id", "|"));
          record.addElement(new Boolean("true".equals(Draw.extractValue(line, "@auto", "|"))));
          record.addElement(Draw.extractValue(line, "@marker", "|"));
          if (owner.charAt(0) == 'c') {
            GameScreen.getChapterById(ownerId).events.addElement(record);
          } else {
            Vector records = recordsFor(ownerId);
            records.addElement(record);
            actorRecords.put(new Integer(ownerId), records);
          }
        }
        // Batch numbers in @ev are relative to this base. A chapter or actor record has a base of
        // 3, past its three header entries. For buff, the base is the current buffList size, so
        // each buff block adds its batches after earlier ones.
        base = record.size();
      } else if (line.startsWith("@ev|")) {
        // For example, @b=2 under a record of base 3 gives index 5. The loop then adds empty
        // batches at indices 3, 4 and 5 if they are missing, so batches may appear in any order.
        int batch = base + number(line, "@b");
        while (record.size() <= batch) {
          record.addElement(new Vector());
        }
        ((Vector) record.elementAt(batch)).addElement(createEvent(line, ownerId));
      }
    }
  }

  /**
   * Type 0 makes a dialog, 3 a teleport, 4 a camera move and 5 a menu. Any other type becomes a
   * CommandEvent carrying all generic fields. Every event starts with running set.
   */
  private static GameEvent createEvent(String line, int ownerId) {
    int type = number(line, "@type");
    GameEvent event;
    if (type == 0) {
      DialogEvent dialog = new DialogEvent();
      dialog.speakerId = number(line, "@speaker");
      dialog.text = Draw.extractValue(line, "@text", "|");
      dialog.toggleFacing = "true".equals(Draw.extractValue(line, "@flip", "|"));
      event = dialog;
    } else if (type == 3) {
      TeleportEvent teleport = new TeleportEvent();
      teleport.mapId = (short) number(line, "@map");
      teleport.facing = (byte) number(line, "@p1");
      teleport.x = (short) number(line, "@x");
      teleport.y = (short) number(line, "@y");
      event = teleport;
    } else if (type == 4) {
      CameraEvent camera = new CameraEvent();
      camera.zoom = (short) number(line, "@zoom");
      camera.x = (short) number(line, "@x");
      camera.y = (short) number(line, "@y");
      event = camera;
    } else if (type == 5) {
      MenuEvent menu = new MenuEvent();
      menu.text = Draw.extractValue(line, "@text", "|");
      // Options and values are split separately; a value that is not an integer throws in parseInt
      // and stops the load.
      Vector options = split(Draw.extractValue(line, "@opts", "|"));
      Vector values = split(Draw.extractValue(line, "@vals", "|"));
      menu.options = new String[options.size()];
      options.copyInto(menu.options);
      menu.values = new int[values.size()];
      for (int i = 0; i < menu.values.length; i++) {
        menu.values[i] = Integer.parseInt((String) values.elementAt(i));
      }
      // Ties the menu to the id of the record being read when the event is parsed.
      menu.ownerId = ownerId;
      event = menu;
    } else {
      CommandEvent command = new CommandEvent();
      command.first = number(line, "@p1");
      command.second = number(line, "@p2");
      command.third = number(line, "@p3");
      command.fourth = number(line, "@p4");
      command.fifth = number(line, "@p5");
      command.text = Draw.extractValue(line, "@text", "|");
      command.caption = Draw.extractValue(line, "@cap", "|");
      command.flag = "true".equals(Draw.extractValue(line, "@flag", "|"));
      event = command;
    }
    event.type = type;
    event.running = true;
    return event;
  }

  /** Integer field of a line; 0 if absent or empty. */
  private static int number(String line, String key) {
    String value = Draw.extractValue(line, key, "|");
    // A value that is present but not numeric throws NumberFormatException.
    return value == null || value.equals("") ? 0 : Integer.parseInt(value);
  }

  /** "a,b" -> {"a", "b"}. */
  static Vector split(String list) {
    Vector parts = new Vector();
    int start = 0;
    // Each comma ends a part: "a,,b" gives "a", "" and "b", and "" gives a single empty part.
    for (int comma = list.indexOf(','); comma != -1; comma = list.indexOf(',', start)) {
      parts.addElement(list.substring(start, comma));
      start = comma + 1;
    }
    parts.addElement(list.substring(start));
    return parts;
  }
}
