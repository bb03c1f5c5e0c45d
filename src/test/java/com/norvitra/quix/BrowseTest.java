/*
 * Seeds Firestore with categories, subcategories and rooms, then walks from the home screen's
 * category grid down to a single room, and checks the public-rooms search and its load-more
 * paging. Each step clicks a row, takes the intent that activity started through next, and opens
 * it as the following screen, so extras pass between screens as on a device. Rows are compared as
 * the flat list of visible texts that texts collects in layout order.
 */
package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.activities.CategoryRooms;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.FreeRoomDetail;
import com.norvitra.quix.activities.MainActivityNew;
import com.norvitra.quix.activities.SubCategoryActivity;
import com.norvitra.quix.main_activity_fragment.FreeRoomsFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 5 (category -> subcategory -> rooms -> room) and 6 (public rooms search and load more). */
public class BrowseTest extends AppTest {

    @Test
    public void categoryToSubcategoryToRooms() {
        String uid = signIn("ann@x.org", "Ann");
        prefs("Science");
        put("Category/c1", "name", "Science and Nature", "status", "public");
        put("Category/c2", "name", "Hidden", "status", "private");
        put("Category/c1/SubCategory/s1", "name", "Physics", "status", "public");
        put("Category/c1/SubCategory/s2", "name", "Zoology", "status", "public", "pic", "");
        put("Category/c1/SubCategory/s1/QuizRooms/r1", "quizRoomName", "Optics", "creatorName", "Bob", "quizRoomDesc", "Light", "status", "no", "user_id", "bob");
        put("Category/c1/SubCategory/s1/QuizRooms/r2", "quizRoomName", "Waves", "creatorName", "Ann", "quizRoomDesc", "Sound", "status", "no", "user_id", uid);
        // Only c1 is expected in the grid: c2 is private and its name does not contain the saved
        // preference "Science".
        MainActivityNew home = home();
        RecyclerView grid = home.findViewById(R.id.categoriesRoomsRecyclerView);
        // The category name is cut to its first 15 characters plus "...", so "Science and Nature"
        // becomes "Science and Nat...".
        assertEquals(Collections.singletonList("Science and Nat..."), texts(laid(grid)));
        row(grid, 0).performClick();
        Intent sub = next(home);
        assertEquals(SubCategoryActivity.class.getName(), sub.getComponent().getClassName());

        SubCategoryActivity s = open(SubCategoryActivity.class, sub);
        assertEquals("Science and Nat...", text(s, R.id.category_heading));
        RecyclerView subs = s.findViewById(R.id.subcategoriesRoomsRecyclerView);
        // Both public subcategories are listed, including Zoology, whose pic field is empty.
        assertEquals(Arrays.asList("Physics", "Zoology"), texts(laid(subs)));
        row(subs, 0).performClick();
        Intent rooms = next(s);
        assertEquals(CategoryRooms.class.getName(), rooms.getComponent().getClassName());

        CategoryRooms c = open(CategoryRooms.class, rooms);
        RecyclerView list = c.findViewById(R.id.categoriesRoomsRecyclerView);
        assertEquals("Physics", text(c, R.id.category_heading));
        // Each room row shows the first letter of its name, then the name and the description.
        assertEquals(Arrays.asList("O", "Optics", "Light", "W", "Waves", "Sound"), texts(laid(list)));
        row(list, 0).performClick();
        Intent detail = next(c);
        // A room created by another user opens FreeRoomDetail, with its id, name and creator as
        // extras.
        assertEquals(FreeRoomDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("r1", detail.getStringExtra("room_id"));
        assertEquals("Optics", detail.getStringExtra("room_name"));
        assertEquals("Bob", detail.getStringExtra("room_creator"));
        row(list, 1).performClick();
        Intent own = next(c);
        // A room whose user_id is the signed-in uid opens the owner's CreatedRoomsQuizList
        // instead.
        assertEquals(CreatedRoomsQuizList.class.getName(), own.getComponent().getClassName());
        assertEquals("r2", own.getStringExtra("room_id"));
    }

    @Test
    public void publicRoomsSearchAndLoadMore() {
        signIn("ann@x.org", "Ann");
        prefs("Science");
        String[] names = {"Algebra", "Biology", "Calculus", "Drawing", "Economics", "French", "Geometry"};
        // Each room's search field is its 1-based index, its lowercased name and, for every third
        // room (i = 0, 3, 6), the word "maths"; for example, room p3 gets "4 drawing maths".
        for (int i = 0; i < names.length; i++)
            put("PublicRooms/p" + i, "quizRoomName", names[i], "userName", "Ann", "desc", "d" + i, "user_id", "x", "search", (i + 1) + " " + names[i].toLowerCase() + (i % 3 == 0 ? " maths" : ""));
        MainActivityNew a = home();
        menu(a, R.id.menuPublicRooms);
        FreeRoomsFragment f = (FreeRoomsFragment) content(a);
        RecyclerView rv = f.getView().findViewById(R.id.freeRoomsRecyclerView);
        SearchView search = f.getView().findViewById(R.id.searchView);

        // typed with capitals, two keystrokes before the first fetch returns; its rows show as the window lays the list out
        search.setQuery("Ma", false);
        search.setQuery("Maths", false);
        idleFor(100);
        // After only 100 ms the list must hold the three rooms tagged maths, matched from the
        // capitalised query "Maths". texts(rv) is read without laid, because the window has laid
        // the list out.
        assertEquals(Arrays.asList("A", "Algebra", "d0", "D", "Drawing", "d3", "G", "Geometry", "d6"), texts(rv));
        search.setQuery("", false);
        idle();
        // Clearing the query empties the list instead of showing every room.
        assertEquals(0, rv.getAdapter().getItemCount());
        search.setQuery("Bio", false);
        idle();
        assertEquals(Arrays.asList("B", "Biology", "d1"), texts(laid(rv)));

        // load more leaves the search and lists the rooms from the first
        f.getView().findViewById(R.id.loadMore).performClick();
        idle();
        // Load more pages through the rooms: the first click lists 5 from the start, and the
        // second click lists all 7.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("", search.getQuery().toString());
        assertTrue(texts(laid(rv)).contains("Algebra"));
        f.getView().findViewById(R.id.loadMore).performClick();
        idle();
        assertEquals(7, rv.getAdapter().getItemCount());
        assertTrue(texts(laid(rv)).contains("Geometry"));
    }
}
