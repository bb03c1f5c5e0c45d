package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.activities.CategoryRooms;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.FreeRoomDetail;
import com.norvitra.quix.activities.MainActivityNew;
import com.norvitra.quix.activities.SubCategoryActivity;
import com.norvitra.quix.main_activity_fragment.FreeRoomsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 5 (category -> subcategory -> rooms -> room) and 6 (public rooms search and load more). */
public class BrowseTest extends AppTest {

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RecyclerView.ViewHolder row(RecyclerView rv, int i) {
        HomeTest.rows(rv);
        return rv.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void categoryToSubcategoryToRooms() {
        String uid = signIn("ann@x.org", "Ann");
        HomeTest.prefs("Science");
        put("Category/c1", "name", "Science and Nature", "status", "public");
        put("Category/c2", "name", "Hidden", "status", "private");
        put("Category/c1/SubCategory/s1", "name", "Physics", "status", "public");
        put("Category/c1/SubCategory/s1/QuizRooms/r1", "quizRoomName", "Optics", "creatorName", "Bob", "quizRoomDesc", "Light", "status", "no", "user_id", "bob");
        put("Category/c1/SubCategory/s1/QuizRooms/r2", "quizRoomName", "Waves", "creatorName", "Ann", "quizRoomDesc", "Sound", "status", "no", "user_id", uid);
        MainActivityNew home = HomeTest.home();
        RecyclerView grid = home.findViewById(R.id.categoriesRoomsRecyclerView);
        assertEquals(Collections.singletonList("Science and Nat..."), HomeTest.rows(grid));
        row(grid, 0).itemView.performClick();
        Intent sub = next(home);
        assertEquals(SubCategoryActivity.class.getName(), sub.getComponent().getClassName());

        SubCategoryActivity s = Robolectric.buildActivity(SubCategoryActivity.class, sub).setup().get();
        idle();
        assertEquals("Science and Nat...", ((TextView) s.findViewById(R.id.category_heading)).getText().toString());
        RecyclerView subs = s.findViewById(R.id.subcategoriesRoomsRecyclerView);
        assertEquals(Collections.singletonList("Physics"), HomeTest.rows(subs));
        row(subs, 0).itemView.performClick();
        Intent rooms = started();
        assertEquals(CategoryRooms.class.getName(), rooms.getComponent().getClassName());

        CategoryRooms c = Robolectric.buildActivity(CategoryRooms.class, rooms).setup().get();
        idle();
        RecyclerView list = c.findViewById(R.id.categoriesRoomsRecyclerView);
        assertEquals("Physics", ((TextView) c.findViewById(R.id.category_heading)).getText().toString());
        assertEquals(Arrays.asList("O", "Optics", "Light", "W", "Waves", "Sound"), HomeTest.rows(list));
        row(list, 0).itemView.performClick();
        Intent detail = started();
        assertEquals(FreeRoomDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("r1", detail.getStringExtra("room_id"));
        assertEquals("Optics", detail.getStringExtra("room_name"));
        assertEquals("Bob", detail.getStringExtra("room_creator"));
        row(list, 1).itemView.performClick();
        Intent own = started();
        assertEquals(CreatedRoomsQuizList.class.getName(), own.getComponent().getClassName());
        assertEquals("r2", own.getStringExtra("room_id"));
    }

    @Test
    public void publicRoomsSearchAndLoadMore() {
        signIn("ann@x.org", "Ann");
        HomeTest.prefs("Science");
        String[] names = {"Algebra", "Biology", "Calculus", "Drawing", "Economics", "French", "Geometry"};
        for (int i = 0; i < names.length; i++)
            put("PublicRooms/p" + i, "quizRoomName", names[i], "userName", "Ann", "desc", "d" + i, "user_id", "x", "search", (i + 1) + " " + names[i].toLowerCase() + (i % 3 == 0 ? " maths" : ""));
        MainActivityNew a = HomeTest.home();
        HomeTest.menu(a, R.id.menuPublicRooms);
        FreeRoomsFragment f = (FreeRoomsFragment) HomeTest.content(a);
        RecyclerView rv = f.getView().findViewById(R.id.freeRoomsRecyclerView);
        SearchView search = f.getView().findViewById(R.id.searchView);

        search.setQuery("maths", false);
        idle();
        assertEquals(Arrays.asList("A", "Algebra", "d0", "D", "Drawing", "d3", "G", "Geometry", "d6"), HomeTest.rows(rv));
        search.setQuery("bio", false);
        idle();
        assertEquals(Arrays.asList("B", "Biology", "d1"), HomeTest.rows(rv));
        search.setQuery("", false);
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());

        f.getView().findViewById(R.id.loadMore).performClick();
        idle();
        assertEquals(5, rv.getAdapter().getItemCount());
        assertTrue(HomeTest.rows(rv).contains("Algebra"));
        f.getView().findViewById(R.id.loadMore).performClick();
        idle();
        assertEquals(7, rv.getAdapter().getItemCount());
        assertTrue(HomeTest.rows(rv).contains("Geometry"));
    }
}
