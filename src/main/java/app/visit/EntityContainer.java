/*
 * Contract for a keyed, described collection of Item entities that supports stepping between
 * neighbours, adding, removing, writing entries, and a run that takes a cancel flag.
 */
package app.visit;

import h.a.x.entity.Item;
import java.io.IOException;
import java.util.List;

public interface EntityContainer {
	
	String key();
    Item nextEntity(Item item) throws Exception;
    Item previousEntity(Item item) throws Exception;
    boolean hasEntity(int i);
    Item[] getEntities() throws Exception;
    void addEntities(List<Item> items) throws Exception;
    void removeEntity(Item item) throws Exception;
    String getDescription();
    void writeEntry(String s1, String s2) throws IOException;
    boolean run(CancelFlag flag) throws Exception;

}
