package com.ixbelix.app.controller;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbelix.app.R;
import com.ixbelix.app.view.BoardView;
import com.ixbelix.app.view.CustomViewPager;
import com.ixbelix.core.engine.BoardSize;
import com.ixbelix.core.engine.ClassicGameFactory;
import com.ixbelix.core.model.Board;
import com.ixbelix.core.model.Token;

/**
 * Activity which handles tutorial scrolling.
 */
public class TutorialActivity extends FragmentActivity {

    // number of sections
    public static final int NUMBER_OF_ITEMS = 8;

    // custom ViewPager
    CustomViewPager mViewPager;

    /**
     * onCreate method of TutorialActivity.
     * @param savedInstanceState Bundle object representing old state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // launch
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        // This runs after setContentView, because it looks up the pager in the inflated layout.
        initializeActivity();
    }

    /**
     * Method sets Action Bar for navigation and a custom ViewPager.
     */
    private void initializeActivity() {
        // This is the framework action bar, not a support one, and it is declared final so the
        // page listener below can capture it.
        final ActionBar actionBar = getActionBar();

        // connect with pager
        mViewPager = (CustomViewPager) findViewById(R.id.tutorial_pager);
        final TutorialAdapter pagerAdapter = new TutorialAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        // select the matching tab when the pager has been switched
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Choosing a tab calls setCurrentItem, and selecting a page calls
                // setSelectedNavigationItem. The two listeners call each other, and the loop stops
                // because selecting the page or tab that is already current does not fire the
                // select callback again.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // define navigation mode
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // handle actionBar navigation
        final ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) { }

            @Override
            public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) { }
        };

        // add titles
        final String[] titles = this.getResources().getStringArray(R.array.tutorial_titles);
        for (final String title : titles) {
            // Tabs are added in the same order as the titles array, and a tab's position is passed
            // straight to the pager. The titles array therefore needs exactly NUMBER_OF_ITEMS
            // entries, in the same order as the adapter's pages. Extra titles would point at pages
            // the pager does not have.
            actionBar.addTab(actionBar.newTab().setText(title).setTabListener(tabListener));
        }
    }

    /**
     * Fragment which represents the welcome view of the tutorial section.
     */
    public static class WelcomeFragment extends Fragment {

        /**
         * Static method creating a new WelcomeFragment.
         * @return the new WelcomeFragment
         */
        public static WelcomeFragment newInstance() {
            // The fragment is built without arguments. All of its content comes from resources in
            // onCreateView, so it can be recreated after a state loss with nothing stored.
            return new WelcomeFragment();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Set text and board.
         * @param inflater inflater
         * @param container group of views
         * @param savedInstanceState state
         * @return view for the pager
         */
        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tutorial_welcome, container, false);

            // write the extracted content from the string array
            final TextView textView = (TextView) view.findViewById(R.id.tutorial_welcome_text);
            // Each fragment reads tutorial_contents at its own page index, from 0 to 7. The array
            // must have at least NUMBER_OF_ITEMS entries, or this lookup throws
            // ArrayIndexOutOfBoundsException.
            final String text = getResources().getStringArray(R.array.tutorial_contents)[0];
            textView.setText(Html.fromHtml(text));

            // set up board
            final BoardView boardView = (BoardView) view.findViewById(R.id.tutorial_welcome_board_view);
            final Board board = ClassicGameFactory.factorTidyBoard(BoardSize.Big);
            boardView.setModel(board);

            // create history and remove events for this section
            boardView.createHistory();
            // Removing the touch listener makes the welcome board display only. It is set after
            // createHistory so the player cannot change it.
            boardView.setOnTouchListener(null);

            return view;
        }
    }

    /**
     * Fragment which represents the aim view of the tutorial section.
     */
    public static class AimFragment extends Fragment {

        /**
         * Static method creating a new AimFragment.
         * @return the new AimFragment
         */
        public static AimFragment newInstance() {
            return new AimFragment();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Set text and board.
         * @param inflater inflater
         * @param container group of views
         * @param savedInstanceState state
         * @return view for the pager
         */
        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

            final View view = inflater.inflate(R.layout.fragment_tutorial_aim, container, false);

            // write the extracted content from the string array
            final TextView textView = (TextView) view.findViewById(R.id.tutorial_aim_text);
            final String text = getResources().getStringArray(R.array.tutorial_contents)[1];
            textView.setText(Html.fromHtml(text));

            // set up board
            final BoardView boardView = (BoardView) view.findViewById(R.id.tutorial_aim_board_view);
            final Board board = ClassicGameFactory.factorEmptyBoard();
            // The field indexes refer to the empty board's field list. Each index must be smaller
            // than that board's field count, or get throws IndexOutOfBoundsException.
            board.getFields().get(0).setToken(new Token(Token.Color.Red, Token.Type.Circle, Token.Size.Small));
            board.getFields().get(1).setToken(new Token(Token.Color.Blue, Token.Type.Circle, Token.Size.Small));
            board.getFields().get(3).setToken(new Token(Token.Color.Green, Token.Type.Circle, Token.Size.Medium));
            board.getFields().get(4).setToken(new Token(Token.Color.Green, Token.Type.Ring, Token.Size.Big));
            board.getFields().get(10).setToken(new Token(Token.Color.Orange, Token.Type.Circle, Token.Size.Medium));
            board.getFields().get(13).setToken(new Token(Token.Color.Yellow, Token.Type.Ring, Token.Size.Small));
            board.getFields().get(14).setToken(new Token(Token.Color.Yellow, Token.Type.Circle, Token.Size.Big));
            board.getFields().get(15).setToken(new Token(Token.Color.Violet, Token.Type.Ring, Token.Size.Big));
            board.getFields().get(20).setToken(new Token(Token.Color.Red, Token.Type.Ring, Token.Size.Big));
            boardView.setModel(board);

            // show hint for tutorial fields
            boardView.showHint();
            // The tokens are placed and the model is set before createHistory, so the history
            // starts from this arranged position.
            boardView.createHistory();

            return view;
        }
    }

    /**
     * Fragment which represents the neighbourhood view of the tutorial section.
     */
    public static class NeighbourhoodsFragment extends Fragment {

        /**
         * Static method creating a new NeighbourhoodsFragment.
         * @return the new NeighbourhoodsFragment
         */
        public static NeighbourhoodsFragment newInstance() {
            return new NeighbourhoodsFragment();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Set text and board.
         * @param inflater inflater
         * @param container group of views
         * @param savedInstanceState state
         * @return view for the pager
         */
        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tutorial_neighbourhoods, container, false);

            // write the extracted content from the string array
            final TextView textView = (TextView) view.findViewById(R.id.tutorial_neighbourhoods_text);
            final String text = getResources().getStringArray(R.array.tutorial_contents)[2];
            textView.setText(Html.fromHtml(text));

            // set up board
            final BoardView boardView = (BoardView) view.findViewById(R.id.tutorial_neighbourhoods_board_view);
            final Board board = ClassicGameFactory.factorEmptyBoard();
            board.getFields().get(0).setToken(new Token(Token.Color.Green, Token.Type.Circle, Token.Size.Big));
            board.getFields().get(2).setToken(new Token(Token.Color.Green, Token.Type.Circle, Token.Size.Small));
            board.getFields().get(4).setToken(new Token(Token.Color.Orange, Token.Type.Circle, Token.Size.Small));
            board.getFields().get(5).setToken(new Token(Token.Color.Yellow, Token.Type.Ring, Token.Size.Small));
            board.getFields().get(9).setToken(new Token(Token.Color.Yellow, Token.Type.Circle, Token.Size.Big));
            board.getFields().get(10).setToken(new Token(Token.Color.Violet, Token.Type.Ring, Token.Size.Big));
            board.getFields().get(15).setToken(new Token(Token.Color.Red, Token.Type.Ring, Token.Size.Big));
            board.getFields().get(24).setToken(new Token(Token.Color.Blue, Token.Type.Circle, Token.Size.Big));
            boardView.setModel(board);

            // show hint for tutorial fields
            boardView.showHint();
            boardView.createHistory();

            return view;
        }
    }

    /**
     * Fragment which represents the edge view of the tutorial section.
     */
    public static class EdgeFragment extends Fragment {

        /**
         * Static method creating a new EdgeFragment.
         * @return the new EdgeFragment
         */
        public static EdgeFragment newInstance() {
            return new EdgeFragment();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Set text and board.
         * @param inflater inflater
         * @param container group of views
         * @param savedInstanceState state
         * @return view for the pager
         */
        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tutorial_edge, container, false);

            // write the extracted content from the string array
            final TextView textView = (TextView) view.findViewById(R.id.tutorial_edge_text);
            final String text = getResources().getStringArray(R.array.tutorial_contents)[3];
            textView.setText(Html.fromHtml(text));

            // set up board
            final BoardView boardView = (BoardView) view.findViewById(R.id.tutorial_edge_board_view);
            final Board board = ClassicGameFactory.factorEmptyBoard();
            board.getFields().get(5).setToken(new Token(Token.Color.Green, Token.Type.Circle, Token.Size.Small));
            board.getFields().get(10).setToken(new Token(Token.Color.Yellow, Token.Type.Ring, Token.Size.Big));
            board.getFields().get(12).setToken(new Token(Token.Color.Red, Token.Type.Circle, Token.Size.Small));
            board.getFields().get(14).setToken(new Token(Token.Color.Violet, Token.Type.Ring, Token.Size.Small));
            board.getFields().get(15).setToken(new Token(Token.Color.Blue, Token.Type.Ring, Token.Size.Big));

            boardView.setModel(board);

            // show hint for tutorial fields
            boardView.showHint();
            boardView.createHistory();

            return view;
        }
    }

    /**
     * Fragment which represents the changeover view of the tutorial section.
     */
    public static class ChangeoverFragment extends Fragment {

        /**
         * Static method creating a new ChangeoverFragment.
         * @return the new ChangeoverFragment
         */
        public static ChangeoverFragment newInstance() {
            return new ChangeoverFragment();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Set text and board.
         * @param inflater inflater
         * @param container group of views
         * @param savedInstanceState state
         * @return view for the pager
         */
        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tutorial_changeover, container, false);

            // write the extracted content from the string array
            final TextView textView = (TextView) view.findViewById(R.id.tutorial_changeover_text);
            final String text = getResources().getStringArray(R.array.tutorial_contents)[4];
            textView.setText(Html.fromHtml(text));

            // set up board
            final BoardView boardView = (BoardView) view.findViewById(R.id.tutorial_changeover_board_view);
            // The Small board has fewer fields than the other boards, so indexes 0 to 15 here have
            // to fit within the Small layout.
            final Board board = ClassicGameFactory.factorEmptyBoard(BoardSize.Small);
            board.getFields().get(0).setToken(new Token(Token.Color.Red, Token.Type.Ring, Token.Size.Small));
            board.getFields().get(7).setToken(new Token(Token.Color.Blue, Token.Type.Ring, Token.Size.Small));
            board.getFields().get(8).setToken(new Token(Token.Color.Green, Token.Type.Circle, Token.Size.Big));
            board.getFields().get(15).setToken(new Token(Token.Color.Red, Token.Type.Circle, Token.Size.Big));

            boardView.setModel(board);

            // show hint for tutorial fields
            boardView.showHint();
            boardView.createHistory();

            return view;
        }
    }

    /**
     * Fragment which represents the bridge view of the tutorial section.
     */
    public static class BridgeFragment extends Fragment {

        /**
         * Static method creating a new BridgeFragment.
         * @return the new BridgeFragment
         */
        public static BridgeFragment newInstance() {
            return new BridgeFragment();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Set text and board.
         * @param inflater inflater
         * @param container group of views
         * @param savedInstanceState state
         * @return view for the pager
         */
        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tutorial_bridge, container, false);

            // write the extracted content from the string array
            final TextView textView = (TextView) view.findViewById(R.id.tutorial_bridge_text);
            final String text = getResources().getStringArray(R.array.tutorial_contents)[5];
            textView.setText(Html.fromHtml(text));

            // set up board
            final BoardView boardView = (BoardView) view.findViewById(R.id.tutorial_bridge_board_view);
            // The Big board is requested explicitly because indexes up to 30 are used. These
            // indexes only make sense for the Big layout.
            final Board board = ClassicGameFactory.factorEmptyBoard(BoardSize.Big);
            board.getFields().get(0).setToken(new Token(Token.Color.Yellow, Token.Type.Circle, Token.Size.Big));
            board.getFields().get(11).setToken(new Token(Token.Color.Yellow, Token.Type.Ring, Token.Size.Small));
            board.getFields().get(12).setToken(new Token(Token.Color.Yellow, Token.Type.Circle, Token.Size.Medium));
            board.getFields().get(18).setToken(new Token(Token.Color.Green, Token.Type.Ring, Token.Size.Medium));
            board.getFields().get(29).setToken(new Token(Token.Color.Green, Token.Type.Ring, Token.Size.Small));
            board.getFields().get(30).setToken(new Token(Token.Color.Green, Token.Type.Ring, Token.Size.Big));

            boardView.setModel(board);

            // show hint for tutorial fields
            boardView.showHint();
            // Of all the pages, only the bridge page turns the help display on.
            boardView.setHelpActive(true);
            boardView.createHistory();

            return view;
        }
    }

    /**
     * Fragment which represents the interface view of the tutorial section.
     */
    public static class InterfaceFragment extends Fragment {

        /**
         * Static method creating a new InterfaceFragment.
         * @return the new InterfaceFragment
         */
        public static InterfaceFragment newInstance() {
            return new InterfaceFragment();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Set text.
         * @param inflater inflater
         * @param container group of views
         * @param savedInstanceState state
         * @return view for the pager
         */
        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tutorial_interface, container, false);

            // write the extracted content from the string array and set an ImageGetter to access icons in the html
            final TextView textView = (TextView) view.findViewById(R.id.tutorial_interface_text);
            final String text = getResources().getStringArray(R.array.tutorial_contents)[6];
            // The application context is passed so the getter holds no reference to the activity.
            // Resource lookups still go through the fragment's getResources, so the fragment must
            // stay attached while the HTML is parsed.
            textView.setText(Html.fromHtml(text, new ImageGetter(getActivity().getApplicationContext()), null));

            return view;
        }

        /**
         * Own implementation of {@link Html.ImageGetter} to access resource images unambiguously.
         */
        private class ImageGetter implements Html.ImageGetter {

            /**
             * Context variable.
             */
            private Context context;

            /**
             * Constructs a new ImageGetter with the current context.
             * @param context current context
             */
            public ImageGetter(final Context context) {
                this.context = context;
            }

            @Override
            public Drawable getDrawable(final String source) {
                // simply return a drawable looked up in the resources
                final int id = getResources().getIdentifier(source, "drawable", context.getPackageName());

                // getIdentifier returns 0 when no drawable with that name exists in this package.
                // Html then draws its own placeholder in place of the missing image.
                if (id == 0) {
                    // no drawable found
                    return null;
                }

                final Drawable d = getResources().getDrawable(id);
                // The platform reports -1 for both sides of a drawable with no intrinsic size,
                // which gives a ratio of 1.
                final float aspectRatio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
                // size of an icon: 60dp
                final int iconSize = (int) TypedValue.
                        applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                                getResources().getDisplayMetrics());
                // The width is always iconSize and the height is iconSize divided by the ratio. With
                // a 60dp icon at density 2.0, iconSize is 120: a 200x100 image gets bounds 120x60,
                // and a 100x200 image gets 120x240.
                d.setBounds(0, 0, iconSize, (int) (iconSize / aspectRatio)); // set the image size
                return d;
            }

        }
    }

    /**
     * Fragment which represents the ready view of the tutorial section.
     */
    public static class ReadyFragment extends Fragment {

        /**
         * Static method creating a new ReadyFragment.
         * @return the new ReadyFragment
         */
        public static ReadyFragment newInstance() {
            return new ReadyFragment();
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Set text.
         * @param inflater inflater
         * @param container group of views
         * @param savedInstanceState state
         * @return view for the pager
         */
        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tutorial_ready, container, false);

            // write the extracted content from the string array
            final TextView textView = (TextView) view.findViewById(R.id.tutorial_ready_text);
            final String text = getResources().getStringArray(R.array.tutorial_contents)[7];
            textView.setText(Html.fromHtml(text));

            return view;
        }
    }

    /**
     * Custom Pageradapter. Uses the newInstance-methods to instantiate the fragments.
     */
    public static class TutorialAdapter extends FragmentPagerAdapter {

        /**
         * Constructs a new TutorialAdapter with a passed FragmentManager.
         * @param fm FragmentManager
         */
        public TutorialAdapter(final FragmentManager fm) {
            // FragmentPagerAdapter keeps every fragment it creates in the manager and only
            // detaches their views. getItem runs once per position, and again only when the
            // fragment has not been restored.
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Positions 0 to 7 match the tab order and the tutorial_contents indexes. Adding a
            // page means adding a case here, raising NUMBER_OF_ITEMS, and extending both string
            // arrays.
            switch (position) {
                case 0:
                    return WelcomeFragment.newInstance();
                case 1:
                    return AimFragment.newInstance();
                case 2:
                    return NeighbourhoodsFragment.newInstance();
                case 3:
                    return EdgeFragment.newInstance();
                case 4:
                    return ChangeoverFragment.newInstance();
                case 5:
                    return BridgeFragment.newInstance();
                case 6:
                    return InterfaceFragment.newInstance();
                case 7:
                    return ReadyFragment.newInstance();
                default:
                    // This branch is never reached while getCount returns NUMBER_OF_ITEMS, since
                    // the pager only asks for positions below the count. A null here would fail
                    // inside the pager.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // This count must match the number of cases in getItem and the length of the titles
            // array used for the tabs.
            return NUMBER_OF_ITEMS;
        }
    }
}
