/*
 * Checks that Start.openScreen builds a working screen from the real descriptors. The first test
 * opens "screen" over two blank entities with a current UI set and System.out captured, then
 * compares injected fields with byId, the printed text and the table's row count. The second test
 * only resolves the browse and edit screen ids through Start.descriptor.
 */
package com.company.grouptableaddontest.example;

import com.company.grouptableaddontest.entity.NewEntity;
import com.company.grouptableaddontest.web.gui.components.VaadinGroupTable;
import com.company.grouptableaddontest.web.newentity.NewEntityBrowse;
import com.company.grouptableaddontest.web.newentity.NewEntityEdit;
import com.company.grouptableaddontest.web.screens.Screen;
import com.haulmont.cuba.gui.components.AbstractWindow;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class StartTest {

    @Test
    public void screenOpensWithInjectedFieldsAndOneRowPerEntity() throws Exception {
        Map<String, Object> byId = new HashMap<>();
        VerticalLayout layout = new VerticalLayout();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // A current UI is set only for the duration of openScreen and cleared in finally, along
        // with restoring System.out, so nothing leaks into other tests even when opening fails.
        UI.setCurrent(new Start.StartUI());
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        AbstractWindow screen;
        try {
            screen = Start.openScreen("screen", Arrays.asList(new NewEntity(), new NewEntity()), byId, layout);
        } finally {
            System.setOut(out);
            UI.setCurrent(null);
        }

        assertTrue(screen instanceof Screen);
        // assertSame proves each field holds the very object openScreen put in byId.
        for (String id : new String[]{"blablabla", "newEntitiesFilter", "newEntitiesDs"}) {
            Field field = Screen.class.getDeclaredField(id);
            field.setAccessible(true);
            assertNotNull(field.get(screen));
            assertSame(byId.get(id), field.get(screen));
        }
        // Whatever openScreen wrote to standard output, trimmed, must be exactly this text.
        assertEquals("мдяя", printed.toString("UTF-8").trim());
        // Index 0 is the first non-filter layout element; 2 rows means one per entity with no
        // grouping applied.
        assertEquals(2, ((VaadinGroupTable) layout.getComponent(0)).size());
    }

    @Test
    public void browseAndEditScreensAreRegisteredWithTheirControllers() throws Exception {
        assertEquals(NewEntityBrowse.class.getName(),
                Start.descriptor("grouptableaddontest$NewEntity.browse").attributeValue("class"));
        assertEquals(NewEntityEdit.class.getName(),
                Start.descriptor("grouptableaddontest$NewEntity.edit").attributeValue("class"));
    }
}
