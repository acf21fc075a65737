/*
 * Shows the items of one category as up to three radio choices and lets the user set a quantity,
 * pick combo items per size (regular, large, biggie) and add-ons, then adds the result to the cart
 * or updates an existing cart entry. initComponents reads the intent, loads the category and its
 * items, and calls setFields, which clears or restores the pick arrays and rebuilds the grids
 * through setCombos and setAddons. Grid button listeners change the SparseIntArrays and the total;
 * drinksQty, which is quantity minus the counted combo picks, must reach zero before addToCart
 * accepts the order, unless the combo meal code is "8263". currentComboArray points at whichever
 * size array is selected, and the running total lives in the text of mTotal. Long presses start a
 * QuantityUpdater that reposts itself on repeatUpdateHandler until a flag is cleared by touch
 * release or onRelease.
 */
package com.belrerel.wendys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.wendys.adapter.ComboCategoryItemAdapter;
import com.belrerel.wendys.constant.Cart;
import com.belrerel.wendys.container.CartItem;
import com.belrerel.wendys.container.ComboCategoryContainer;
import com.belrerel.wendys.container.ComboCategoryItemContainer;
import com.belrerel.wendys.db.dao.CategoryDAO;
import com.belrerel.wendys.db.dao.CategoryItemDAO;
import com.belrerel.wendys.db.entity.Category;
import com.belrerel.wendys.db.entity.CategoryItem;
import com.belrerel.wendys.fragment.OrderDialogFragment;
import com.belrerel.wendys.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for the buttons, touch release, long presses, the combo adapter's
 * button callbacks and both radio groups, so every handler reads and writes the same fields below.
 */
public class CategoryItemInfoActivity extends FragmentActivity implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener,
        ComboCategoryItemAdapter.CustomButtonListener, RadioGroup.OnCheckedChangeListener {

    /**
     * The key's value is "EXTRA_ITEM_ID", not the constant's name, so callers must pass this
     * constant rather than a literal; the extra holds a category id.
     */
    public static final String EXTRA_CATEGORY_ID = "EXTRA_ITEM_ID";
    /**
     * Index into Cart; when present the screen edits that cart entry, and the entry's item decides
     * the category, replacing any category id extra.
     */
    public static final String EXTRA_CART_ITEM_INDEX = "EXTRA_CART_ITEM_INDEX";

    /**
     * Milliseconds between repeated steps while a button is held, passed to postDelayed.
     */
    private static final int UPDATE_QUANTITY_DELAY = 50;
    /**
     * Request code for starting CartActivity, matched again in onActivityResult.
     */
    public static final int CART_REQUEST_CODE = 31;

    /**
     * Number of cells placed in each TableRow by both grid builders.
     */
    public static final int ITEMS_PER_ROW = 3;

    /**
     * Item radios in display order; index i shows itemList.get(i), and onCheckedChanged maps a
     * checked id back to that same index.
     */
    private static final int RADIO_ID_ARRAY[] = { R.id.activity_categoryitem_info_radio1,
            R.id.activity_categoryitem_info_radio2, R.id.activity_categoryitem_info_radio3 };

    private TextView mTitle;
    private TextView mName;
    private TextView mPrice;
    private TextView mQuantity;
    private TextView mTotal;
    private TextView mDrinksCount;
    private ImageButton mAddQty;
    private ImageButton mMinusQty;
    private View mBack;
    private View mAddToCart;

    private TableLayout mDrinksGrid;
    private TableLayout mIcedTeaGrid;
    private TableLayout mFloatGrid;
    private TableLayout mFriesGrid;
    private TableLayout mAddonGrid;
    private ImageView mImage;
    private RadioGroup mItemGroup;
    private RadioGroup mComboSizeGroup;

    private RadioButton mRegularComboRadio;
    private RadioButton mLargeComboRadio;
    private RadioButton mBiggieComboRadio;

    private View mDrinksContainer;
    private View mIcedTeaContainer;
    private View mFloatContainer;
    private View mFriesContainer;
    private View mAddonsContainer;

    /**
     * Starts at 1; the minus button and the repeat decrement never take it below 1.
     */
    private int quantity = 1;
    /**
     * Drinks still owed for the order, recomputed by updateDrinksQuantity as quantity minus
     * getComboQuantity; validate accepts the order only when it is 0, unless the combo meal code
     * is "8263".
     */
    private int drinksQty = 1;
    /**
     * Item id and button id recorded by onButtonLongClickListner and read by QuantityUpdater on
     * each repeat step.
     */
    private int longPressedItemId = -1;
    private int longClickedButtonId = -1;

    /**
     * Item id to count, changed only by updateDrinksCombo.
     */
    private SparseIntArray drinkComboArray = new SparseIntArray();

    /**
     * Holds a reference to one of the three size arrays, not a copy, so writes through it land in
     * the selected size's array; the code compares it with equals to find out which size is
     * selected.
     */
    private SparseIntArray currentComboArray = new SparseIntArray();
    /**
     * Item id to picked count for each combo size; clearArrays empties all three together.
     */
    private SparseIntArray regularComboArray = new SparseIntArray();
    private SparseIntArray largeComboArray = new SparseIntArray();
    private SparseIntArray biggieComboArray = new SparseIntArray();
    /**
     * Item id to picked count for add-ons, kept apart from the size arrays so clearArrays leaves
     * it alone.
     */
    private SparseIntArray addonComboArray = new SparseIntArray();

    /**
     * Runs QuantityUpdater steps, the first one at once and later ones after
     * UPDATE_QUANTITY_DELAY.
     */
    private Handler repeatUpdateHandler = new Handler();

    /**
     * While one of these flags is true, QuantityUpdater keeps reposting itself; onTouch,
     * onRelease, the click callbacks and refused updates set them back to false.
     */
    private boolean mIncrementQty = false;
    private boolean mDecrementQty = false;
    private boolean mIncrementDrinks = false;
    private boolean mIncrementAddon = false;

    private ComboCategoryItemAdapter mComboAdapter;
    private ComboCategoryContainer clickedComboCategory;
    private Context context;
    private CartItem cartItem;
    private CategoryItem categoryItem;
    private Category category;
    private CategoryDAO categoryDAO;
    private CategoryItemDAO categoryItemDAO;
    private List<CategoryItem> itemList;
    private List<Category> categoryList;

    /**
     * Size upgrade items set by setComboSizeRadioLabels; every pick in the large or biggie array
     * adds its price to the total, and both are null when the combo meal code matches neither
     * known value.
     */
    private CategoryItem largeItem;
    private CategoryItem biggieItem;

    /**
     * Type codes that the combo adapter passes to the button callbacks; only DRINKS_TYPE and
     * ADDONS_TYPE are acted on.
     */
    public static final int FRIES_TYPE = 1;
    public static final int DRINKS_TYPE = 2;
    public static final int ADDONS_TYPE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initComponents, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.activity_categoryitem_info);
        initComponents();
    }

    private void initComponents() {
        // Kept as a field because the anonymous click listeners in the grid builders need it for
        // Glide and Toast.
        context = this;
        categoryDAO = new CategoryDAO(context);
        categoryItemDAO = new CategoryItemDAO(context);

        mTitle = (TextView) findViewById(R.id.activity_categoryitem_info_title);
        mName = (TextView) findViewById(R.id.activity_categoryitem_info_name);
        mPrice = (TextView) findViewById(R.id.activity_categoryitem_info_price);
        mQuantity = (TextView) findViewById(R.id.activity_categoryitem_info_quantity);
        mTotal = (TextView) findViewById(R.id.activity_categoryitem_info_total);
        mDrinksCount = (TextView) findViewById(R.id.activity_categoryitem_info_drink_count);
        mAddQty = (ImageButton) findViewById(R.id.activity_categoryitem_info_plus);
        mMinusQty = (ImageButton) findViewById(R.id.activity_categoryitem_info_minus);
        mBack = findViewById(R.id.activity_categoryitem_info_back);
        mAddToCart = findViewById(R.id.activity_categoryitem_info_addtocart);
        mDrinksGrid = (TableLayout) findViewById(R.id.activity_categoryitem_info_grid_drinks);
        mIcedTeaGrid = (TableLayout) findViewById(R.id.activity_categoryitem_info_grid_icedtea);
        mFloatGrid = (TableLayout) findViewById(R.id.activity_categoryitem_info_grid_float);
        mFriesGrid = (TableLayout) findViewById(R.id.activity_categoryitem_info_grid_fries);
        mAddonGrid = (TableLayout) findViewById(R.id.activity_categoryitem_info_grid_addon);
        mImage = (ImageView) findViewById(R.id.activity_categoryitem_info_image);
        mItemGroup = (RadioGroup) findViewById(R.id.activity_categoryitem_info_items_group);
        mComboSizeGroup = (RadioGroup) findViewById(R.id.activity_categoryitem_info_group_combosize);
        mRegularComboRadio = (RadioButton) findViewById(R.id.activity_categoryitem_info_radio_regular);
        mLargeComboRadio = (RadioButton) findViewById(R.id.activity_categoryitem_info_radio_large);
        mBiggieComboRadio = (RadioButton) findViewById(R.id.activity_categoryitem_info_radio_biggie);

        mDrinksContainer = findViewById(R.id.activity_categoryitem_info_drinks_row);
        mIcedTeaContainer = findViewById(R.id.activity_categoryitem_info_icedtea_row);
        mFloatContainer = findViewById(R.id.activity_categoryitem_info_float_row);
        mFriesContainer = findViewById(R.id.activity_categoryitem_info_fries_row);
        mAddonsContainer = findViewById(R.id.activity_categoryitem_info_addon_row);

        // Long click starts a repeat through QuantityUpdater; the touch listener clears the flag
        // on release, and plain clicks do a single step.
        mAddQty.setOnLongClickListener(this);
        mMinusQty.setOnLongClickListener(this);

        mAddQty.setOnTouchListener(this);
        mMinusQty.setOnTouchListener(this);

        mAddQty.setOnClickListener(this);
        mMinusQty.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mAddToCart.setOnClickListener(this);

        mItemGroup.setOnCheckedChangeListener(this);
        mComboSizeGroup.setOnCheckedChangeListener(this);

        // The category id is read first; a cart index extra below replaces this category with the
        // cart item's own.
        if (getIntent().hasExtra(EXTRA_CATEGORY_ID)) {
            int categoryId = getIntent().getExtras().getInt(EXTRA_CATEGORY_ID);
            category = categoryDAO.find(categoryId);
        }

        if (getIntent().hasExtra(EXTRA_CART_ITEM_INDEX)) {
            int index = getIntent().getExtras().getInt(EXTRA_CART_ITEM_INDEX);

            // Cart.getItem returns the stored entry itself, and addToCart later changes it in
            // place in the edit path.
            cartItem = Cart.getItem(index);
            categoryItem = cartItem.getItem();

            category = categoryDAO.find(categoryItem.getCategoryId());
        }

        // Requires category to be non-null, so one of the two extras must be present; itemList
        // must also be non-empty for the get(0) fallback below.
        itemList = categoryItemDAO.findAllByFields(true, "category_id=" + category.getId());
        // A new order starts on the first item of the category; an edited order keeps the cart
        // entry's item.
        categoryItem = (categoryItem == null) ? itemList.get(0) : categoryItem;

        for (int i = 0; i < RADIO_ID_ARRAY.length; i++) {
            RadioButton radioButton = (RadioButton) findViewById(RADIO_ID_ARRAY[i]);

            if (i < itemList.size()) {
                // The label is the item name with the category name removed, for example category
                // "Chicken" and item "Chicken Wrap" give " Wrap"; items past the third get no
                // radio.
                radioButton.setText(itemList.get(i).getName().replace(category.getName(), ""));

                System.out.println("itemlist id ? " + itemList.get(i).getId() + " = " + categoryItem.getId());

                if (itemList.get(i).getId() == categoryItem.getId()) {
                    // The change listener is already attached, so checking here also runs
                    // onCheckedChanged, which assigns the same item and runs setFields once before
                    // the call below.
                    radioButton.setChecked(true);
                }

            } else {
                // Radios without a matching item are removed from layout, which leaves an index i
                // that always exists in itemList for the visible radios.
                radioButton.setVisibility(View.GONE);
            }

        }

        // Fills the screen for the chosen item; on a first start this is the second setFields run,
        // because of the radio check above.
        setFields(category);
    }

    private void setAddons() {
        // The grid has to be built first, because loadAddonData finds each cell by the item id
        // that createAddOnGridData gives it.
        List<ComboCategoryItemContainer> addonItems = getAddOnComboData();
        createAddOnGridData(mAddonGrid, addonItems);

        loadAddonData();
    }

    private void setCombos() {
        // Each of the four sections follows the same rule: with a configured value the row is
        // shown and its grid rebuilt, otherwise the grid is emptied and the row hidden.
        if (StringHelper.isNotEmpty(categoryItem.getDrinks())) {
            mDrinksContainer.setVisibility(View.VISIBLE);
            List<ComboCategoryItemContainer> drinkItems = getDrinksComboData();
            createGridData(mDrinksGrid, drinkItems);

        } else {
            mDrinksGrid.removeAllViews();
            mDrinksContainer.setVisibility(View.GONE);
        }

        if (StringHelper.isNotEmpty(categoryItem.getIcedTea())) {
            mIcedTeaContainer.setVisibility(View.VISIBLE);
            // The iced tea value, minus its semicolons, is used as a category id, so "12;" gives
            // the filter "category_id=12".
            List<CategoryItem> itemList = categoryItemDAO.findAllByFields(true, "category_id="
                    + categoryItem.getIcedTea().replace(";", ""));

            List<ComboCategoryItemContainer> list = new ArrayList<ComboCategoryItemContainer>();

            for (CategoryItem item : itemList) {
                list.add(new ComboCategoryItemContainer(item));
            }

            // The row's price label takes the first item's price; with no items the label keeps
            // its earlier text.
            if (!itemList.isEmpty()) {
                ((TextView) findViewById(R.id.activity_categoryitem_info_icedtea_price))
                        .setText(" - Add Php "
                                + StringHelper.getPriceFormat(itemList.get(0).getPrice()));
            }
            createGridData(mIcedTeaGrid, list);

        } else {
            mIcedTeaGrid.removeAllViews();
            mIcedTeaContainer.setVisibility(View.GONE);
        }

        if (StringHelper.isNotEmpty(categoryItem.getComboFloat())) {
            mFloatContainer.setVisibility(View.VISIBLE);

            // Same scheme as iced tea: the float value without semicolons is used as a category
            // id.
            List<CategoryItem> itemList = categoryItemDAO.findAllByFields(true,
                    "category_id="
                            + categoryItem.getComboFloat().replace(
                                    ";", ""));
            List<ComboCategoryItemContainer> list = new ArrayList<ComboCategoryItemContainer>();

            for (CategoryItem item : itemList) {
                list.add(new ComboCategoryItemContainer(item));
            }

            if (!itemList.isEmpty()) {
                ((TextView) findViewById(R.id.activity_categoryitem_info_float_price))
                        .setText(" - Add Php "
                                + StringHelper.getPriceFormat(itemList.get(0).getPrice()));
            }
            createGridData(mFloatGrid, list);

        } else {
            mFloatGrid.removeAllViews();
            mFloatContainer.setVisibility(View.GONE);
        }

        // Fries are shown only with a non-empty fries list, combo meal code "8876" and the regular
        // size radio checked, so switching to large or biggie hides this grid on the next
        // setCombos call.
        if (StringHelper.isNotEmpty(categoryItem.getFries()) && "8876".equals(categoryItem.getComboMeal()) && mRegularComboRadio.isChecked()) {
            mFriesContainer.setVisibility(View.VISIBLE);

            // Fries are chosen by id, from a semicolon list turned into an SQL IN list by
            // generateComboQuery.
            List<CategoryItem> itemList = categoryItemDAO.findAllByFields(true,
                    "id IN " + generateComboQuery(categoryItem.getFries()));
            List<ComboCategoryItemContainer> list = new ArrayList<ComboCategoryItemContainer>();

            for (CategoryItem item : itemList) {
                list.add(new ComboCategoryItemContainer(item));
            }

            if (!itemList.isEmpty()) {
                ((TextView) findViewById(R.id.activity_categoryitem_info_fries_price))
                        .setText(" - Add Php "
                                + StringHelper.getPriceFormat(itemList.get(0).getPrice()));
            }
            createGridData(mFriesGrid, list);

        } else {
            mFriesGrid.removeAllViews();
            mFriesContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Called at start and whenever another item radio is checked; resets combo and add-on picks to
     * empty. For an edited cart item it restores the quantity and, while its own item is shown,
     * its combo and add-on picks.
     */
    private void setFields(Category category) {
        System.out.println("NAME : " + categoryItem.getName());
        System.out.println("DRINKS : " + categoryItem.getDrinks());
        System.out.println("ADDONS : " + categoryItem.getAddOns());
        System.out.println("FRIES : " + categoryItem.getFries());

        // Both the title and the name show the category name, not the item name.
        mTitle.setText(category.getName());
        mName.setText(category.getName());
        mQuantity.setText(String.valueOf(quantity));

        if (StringHelper.isNotEmpty(category.getImageFileName())) {
            // Loads the full image with a thumbnail request shown until it is ready, the loading
            // drawable before either arrives and the launcher icon on failure; without a file name
            // the previous image stays.
            Glide.with(context)
                    .load(category.getCompleteImageUrl()).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.loading).error(R.drawable.ic_launcher).crossFade()
                    .thumbnail(Glide.with(context).load(category.getImageThumbnailUrl()))
                    .into(mImage);
        }


        // The add-on row is hidden when the item has no add-on list.
        mAddonsContainer.setVisibility(StringHelper.isEmpty(categoryItem.getAddOns()) ? View.GONE : View.VISIBLE);
        // The size group is hidden for combo meal code "8263", the same code that validate and
        // getComboItems treat as needing no drinks and no size line.
        mComboSizeGroup.setVisibility(!"8263".equals(categoryItem.getComboMeal()) ? View.VISIBLE : View.GONE);
        // Switching items drops all earlier size and add-on picks; the cart entry's picks are
        // restored below only when its own item is shown.
        clearArrays();
        addonComboArray.clear();
        setPrice(categoryItem.getPrice());
        // Gives a total of item price times quantity with empty picks before any cart data is
        // restored.
        updateQuantityAndTotal();

        setComboSizeRadioLabels();
        mRegularComboRadio.setSelected(true);
        // Writes go to the regular array until the size group's listener chooses another size.
        currentComboArray = regularComboArray;

        if (cartItem != null) {
            ((TextView) mAddToCart).setText("Update Order");

            // The cart's quantity is used from here on, so the first updateQuantityAndTotal above
            // used the screen's earlier quantity.
            quantity = cartItem.getQuantity();

            if (cartItem.getItem().getId() == categoryItem.getId()) {
                // Each setArrayData call also adds to the shown total, but updateQuantityAndTotal
                // below rebuilds the total from scratch from the restored arrays.
                setArrayData(regularComboArray, cartItem.getComboItems());
                setArrayData(largeComboArray, cartItem.getLargeComboItems());
                setArrayData(biggieComboArray, cartItem.getBiggieComboItems());
                setArrayData(addonComboArray, cartItem.getAddOnItems());
            }

            updateQuantityAndTotal();
            updateRadioQuantity();
            // loadComboData runs setCombos itself and then writes the restored counts into the new
            // grid labels, so both branches build the combo grids.
            loadComboData();

        } else {
            setCombos();
        }

        // Add-ons are rebuilt on both paths, and drinksQty is recomputed last from the restored
        // quantity and picks.
        setAddons();
        updateDrinksQuantity();
    }

    private void setComboSizeRadioLabels() {
        // Reset so a previous item's size items cannot stay in use when the new combo meal code
        // matches neither branch.
        largeItem = null;
        biggieItem = null;

        if (StringHelper.isNotEmpty(categoryItem.getDrinkSizes())) {
            // contains is a substring test on the raw sizes string; without a sizes string both
            // radios keep the visibility they had for the previous item.
            if (categoryItem.getDrinkSizes().contains("59015")) {
                mLargeComboRadio.setVisibility(View.VISIBLE);
            } else {
                mLargeComboRadio.setVisibility(View.INVISIBLE);
            }

            if (categoryItem.getDrinkSizes().contains("59016")) {
                mBiggieComboRadio.setVisibility(View.VISIBLE);
            } else {
                mBiggieComboRadio.setVisibility(View.INVISIBLE);
            }
        }

        // Each known combo meal code uses a fixed pair of size items looked up by id; any other
        // code leaves both null, and the radio labels keep their earlier text.
        if ("8465".equals(categoryItem.getComboMeal())) {
            largeItem = categoryItemDAO.find(59123);
            biggieItem = categoryItemDAO.find(59118);

        } else if ("8876".equals(categoryItem.getComboMeal())) {
            largeItem = categoryItemDAO.find(59125);
            biggieItem = categoryItemDAO.find(59129);
        }

        if (largeItem != null) {
            mLargeComboRadio.setText(largeItem.getName() + " - Add " + StringHelper.getPriceFormat(largeItem.getPrice()));
            // The content description keeps the base label, because updateRadioQuantity rebuilds
            // the visible text from it plus a count suffix.
            mLargeComboRadio.setContentDescription(largeItem.getName() + " - Add " + StringHelper.getPriceFormat(largeItem.getPrice()));
        }

        if (biggieItem != null) {
            mBiggieComboRadio.setText(biggieItem.getName() + " - Add "
                    + StringHelper.getPriceFormat(biggieItem.getPrice()));
            mBiggieComboRadio.setContentDescription(biggieItem.getName() + " - Add "
                    + StringHelper.getPriceFormat(biggieItem.getPrice()));
        }

        // The regular radio's base label used by updateRadioQuantity.
        mRegularComboRadio.setContentDescription("REGULAR Combo");
    }

    /** DRINKS */
    private void updateDrinksCombo(int itemId, int addQty) {
        // Stays -1 when the item has no entry yet, which counts as nothing to decrement.
        int currentQty = -1;

        if (drinkComboArray.indexOfKey(itemId) > -1) {
            currentQty = drinkComboArray.get(itemId);
        }

        // Refuses an increment when no drinks are owed, and a decrement when nothing was picked
        // (drinksQty equals quantity) or the item's count is 0 or missing; a refusal clears
        // mIncrementDrinks, which stops any long-press repeat.
        if ((drinksQty == 0 && addQty > 0)
                || ((quantity == drinksQty || (currentQty <= 0)) && addQty < 1)) {
            mIncrementDrinks = false;
        } else {

            if (drinkComboArray.indexOfKey(itemId) > -1) {
                // Adds to the existing count or starts one at addQty, then the shared category
                // count and the total are refreshed.
                drinkComboArray.put(itemId, drinkComboArray.get(itemId) + addQty);
            } else {
                drinkComboArray.put(itemId, addQty);
            }

            clickedComboCategory.setCount(clickedComboCategory.getCount() + addQty);
            mComboAdapter.notifyDataSetChanged();
            updateTotalPrice();
        }

    }

    private void updateAddonsCombo(int itemId, int addQty) {
        int currentQty = -1;

        // currentQty stays -1 for an item with no entry.
        if (addonComboArray.indexOfKey(itemId) > -1) {
            currentQty = addonComboArray.get(itemId);
        }

        // With addQty -1 the test holds only when currentQty is -1 or less, so a decrement on an
        // item with no entry is refused and ends the add-on repeat; add-on increments have no
        // upper limit.
        if ((currentQty <= addQty) && addQty == -1) {
            mIncrementAddon = false;
        } else {
            // An item with no entry gets a new count only on an increment.
            if (addonComboArray.indexOfKey(itemId) > -1) {
                addonComboArray.put(itemId, addonComboArray.get(itemId) + addQty);
            } else if (addQty > 0) {
                addonComboArray.put(itemId, addQty);
            }

            clickedComboCategory.setCount(clickedComboCategory.getCount() + addQty);
            updateTotalPrice();
        }
    }

    private void createGridData(TableLayout parent, List<ComboCategoryItemContainer> items) {
        // Old cells are removed first, so each call replaces the grid and every count label starts
        // from the layout's default text until loadComboData fills it.
        parent.removeAllViews();

        TableRow tableRow = new TableRow(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        int itemCount = 0;

        for (ComboCategoryItemContainer data : items) {
            View childLayout = inflater.inflate(R.layout.grid_item_combo, null, false);
            final ImageView mImage = (ImageView) childLayout
                    .findViewById(R.id.grid_item_combo_image);
            final View mPlus = childLayout
                    .findViewById(R.id.grid_item_combo_plus);
            final View mMinus = childLayout
                    .findViewById(R.id.grid_item_combo_minus);
            final TextView mLabel = (TextView) childLayout
                    .findViewById(R.id.grid_item_combo_label);

            final CategoryItem item = data.getItem();

            // The cell's view id is the item id, which is how loadComboData and loadAddonData
            // later find its label with findViewById.
            childLayout.setId(item.getId());

            if (StringHelper.isNotEmpty(item.getImageFileName())) {
                Glide.with(context)
                        .load(item.getCompleteImageUrl()).diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.loading).error(R.drawable.ic_launcher).crossFade()
                        .thumbnail(Glide.with(context).load(item.getImageThumbnailUrl()))
                        .into(mImage);
            }

            mPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Category 8470 items picked in the regular size are only allowed while
                    // validateRegularFriesAndDrinks holds; they do not lower drinksQty and add no
                    // size price.
                    if ((item.getCategoryId() == 8470)
                            && currentComboArray.equals(regularComboArray)) {
                        // For example, with two other regular picks and one category 8470 pick, 1
                        // < 2 allows a second; after it, 2 < 2 refuses the next with a toast.
                        if (validateRegularFriesAndDrinks()) {
                            // The label text is parsed as an int, so it must always hold plain
                            // integer text.
                            mLabel.setText(String.valueOf(Integer.parseInt(mLabel.getText()
                                    .toString()) + 1));

                            if (currentComboArray.indexOfKey(item.getId()) > -1) {
                                currentComboArray.put(item.getId(),
                                        currentComboArray.get(item.getId()) + 1);
                            } else {
                                currentComboArray.put(item.getId(), 1);
                            }

                            updateDrinksQuantity();
                            updateTotalPrice(item.getPrice());
                        } else {
                            Toast.makeText(context, "Add drink first",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // All other picks need a drink still owed; with drinksQty 0 the tap does
                        // nothing and shows no message.
                        if (drinksQty > 0) {
                            mLabel.setText(String.valueOf(Integer.parseInt(mLabel.getText()
                                    .toString()) + 1));

                            if (currentComboArray.indexOfKey(item.getId()) > -1) {
                                currentComboArray.put(item.getId(),
                                        currentComboArray.get(item.getId()) + 1);
                            } else {
                                currentComboArray.put(item.getId(), 1);
                            }

                            // drinksQty must be recomputed before the next tap's check; with
                            // quantity 2 and one pick made, drinksQty is 1, the second pick makes
                            // it 0 and a third is refused.
                            updateDrinksQuantity();
                            updateRadioQuantity();
                            updateTotalPrice(item.getPrice());

                            // Large and biggie picks also add the size item's price for each unit,
                            // so one large pick costs the item price plus the large item's price.
                            if (largeComboArray.equals(currentComboArray)) {
                                updateTotalPrice(largeItem.getPrice());

                            } else if (biggieComboArray.equals(currentComboArray)) {
                                updateTotalPrice(biggieItem.getPrice());
                            }
                        }
                    }
                }
            });

            mMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A label showing "0" makes minus do nothing, so counts and the total never go
                    // below zero through this button.
                    if (!mLabel.getText().equals("0")) {

                        // In the regular size, removing a non-8470 pick is refused while category
                        // 8470 picks are at least as many as the others; for example one of each
                        // gives 1 < 1 false, so the 8470 pick has to be removed first.
                        if ((item.getCategoryId() != 8470)
                                && currentComboArray.equals(regularComboArray)
                                && !validateRegularFriesAndDrinks()) {

                            Toast.makeText(context, "Reduce fries first",
                                    Toast.LENGTH_SHORT).show();

                        } else {

                            mLabel.setText(String.valueOf(Integer.parseInt(mLabel.getText()
                                    .toString()) - 1));
                            System.out.println("continue here");
                            // The array is changed only when its count is positive, so a label
                            // that went out of step with the array cannot push the count below
                            // zero.
                            if (currentComboArray.indexOfKey(item.getId()) > -1
                                    && (currentComboArray.get(item.getId()) > 0)) {
                                currentComboArray.put(item.getId(),
                                        currentComboArray.get(item.getId()) - 1);
                            }

                            updateDrinksQuantity();
                            updateRadioQuantity();
                            // Takes off the same amounts the plus button added: the item price
                            // and, in large or biggie, one size item price.
                            updateTotalPrice(-item.getPrice());

                            if (largeComboArray.equals(currentComboArray)) {
                                updateTotalPrice(-largeItem.getPrice());

                            } else if (biggieComboArray.equals(currentComboArray)) {
                                updateTotalPrice(-biggieItem.getPrice());
                            }
                        }
                    }
                }
            });

            tableRow.addView(childLayout);
            // With three per row, the third, sixth and later cells close a row; a remainder such
            // as a fourth cell goes into the row added after the loop, and an empty row is added
            // when the count divides evenly.
            itemCount = (itemCount + 1) % ITEMS_PER_ROW;

            if (itemCount == 0) {
                parent.addView(tableRow);
                tableRow = new TableRow(this);
            }
        }

        parent.addView(tableRow);
    }

    private void createAddOnGridData(TableLayout parent, List<ComboCategoryItemContainer> items) {
        // Same cell layout and id scheme as createGridData, but add-ons have no drink or size
        // rules and only change addonComboArray and the total.
        parent.removeAllViews();

        TableRow tableRow = new TableRow(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        int itemCount = 0;

        for (ComboCategoryItemContainer data : items) {
            View childLayout = inflater.inflate(R.layout.grid_item_combo, null, false);
            final ImageView mImage = (ImageView) childLayout
                    .findViewById(R.id.grid_item_combo_image);
            final View mPlus = childLayout.findViewById(R.id.grid_item_combo_plus);
            final View mMinus = childLayout.findViewById(R.id.grid_item_combo_minus);
            final TextView mLabel = (TextView) childLayout.findViewById(R.id.grid_item_combo_label);

            final CategoryItem item = data.getItem();

            childLayout.setId(item.getId());

            if (StringHelper.isNotEmpty(item.getImageFileName())) {
                Glide.with(context)
                        .load(item.getCompleteImageUrl()).diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.loading).error(R.drawable.ic_launcher).crossFade()
                        .thumbnail(Glide.with(context).load(item.getImageThumbnailUrl()))
                        .into(mImage);
            }

            mPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add-on increments have no upper limit and do not touch drinksQty.
                    mLabel.setText(String.valueOf(Integer.parseInt(mLabel.getText().toString()) + 1));

                    if (addonComboArray.indexOfKey(item.getId()) > -1) {
                        addonComboArray.put(item.getId(), addonComboArray.get(item.getId()) + 1);
                    } else {
                        addonComboArray.put(item.getId(), 1);
                    }

                    updateTotalPrice(item.getPrice());
                }
            });

            mMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Minus does nothing at a label of "0"; otherwise it subtracts one and the
                    // item's price.
                    if (!mLabel.getText().equals("0")) {
                        mLabel.setText(String.valueOf(Integer.parseInt(mLabel.getText().toString()) - 1));

                        if (addonComboArray.indexOfKey(item.getId()) > -1
                                && (addonComboArray.get(item.getId()) > 0)) {
                            addonComboArray.put(item.getId(), addonComboArray.get(item.getId()) - 1);
                        }

                        updateTotalPrice(-item.getPrice());
                    }

                }
            });

            tableRow.addView(childLayout);

            itemCount = (itemCount + 1) % ITEMS_PER_ROW;

            if (itemCount == 0) {
                parent.addView(tableRow);
                tableRow = new TableRow(this);
            }
        }

        parent.addView(tableRow);
    }

    private void setArrayData(SparseIntArray array, List<CartItem> cartItems) {
        // A cart entry without this list leaves the array unchanged.
        if (cartItems == null) {
            return;
        }

        for (CartItem cartItem : cartItems) {

            // large and biggie combo items are skipped; getComboItems adds them on its own
            if (cartItem.getItem().getId() != 59123 && cartItem.getItem().getId() != 59118
                    && cartItem.getItem().getId() != 59125 && cartItem.getItem().getId() != 59129) {
                // put overwrites any existing count for the same id, and each restored line also
                // adds price times quantity to the shown total.
                array.put(cartItem.getItem().getId(), cartItem.getQuantity());
                updateTotalPrice(cartItem.getItem().getPrice() * cartItem.getQuantity());
            }

        }
    }

    private List<ComboCategoryItemContainer> getDrinksComboData() {
        List<ComboCategoryItemContainer> comboList = new ArrayList<ComboCategoryItemContainer>();

        // An item without a drinks list gives an empty list, so the drinks grid would be built
        // empty.
        if (StringHelper.isNotEmpty(categoryItem.getDrinks())) {
            List<CategoryItem> itemList = categoryItemDAO.findAllByFields(true,
                    "id IN " + generateComboQuery(categoryItem.getDrinks()));

            for (CategoryItem item : itemList) {
                comboList.add(new ComboCategoryItemContainer(item));
            }
            return comboList;

        } else {
            return comboList;
        }
    }

    private List<ComboCategoryItemContainer> getAddOnComboData() {
        List<ComboCategoryItemContainer> comboList = new ArrayList<ComboCategoryItemContainer>();

        if (StringHelper.isNotEmpty(categoryItem.getAddOns())) {

            // Uses false for the first argument where the other lookups pass true; add-on ids come
            // from the same semicolon list format.
            List<CategoryItem> itemList = categoryItemDAO.findAllByFields(false, "id IN "
                    + generateComboQuery(categoryItem.getAddOns()));

            for (CategoryItem item : itemList) {
                comboList.add(new ComboCategoryItemContainer(item));
            }
            return comboList;

        } else {
            return comboList;
        }
    }

    private String generateComboQuery(String str) {
        // Turns a semicolon list into an SQL IN list: "12;34;" becomes "(12,34," and then
        // "(12,34)"; only one trailing comma is removed, and callers pass only non-empty strings.
        String ret = "(" + str.replace(";", ",");

        if (ret.endsWith(",")) {
            ret = ret.substring(0, ret.lastIndexOf(","));
        }

        return ret + ")";
    }

    /**
     * Writes each size array and the add-on array to standard output as "id ~ count"; addToCart
     * calls it when validation fails.
     */
    private void printAllData() {
        int i;

        System.out
                .println(" **************************** regular combo **************************** ");

        for (i = 0; i < regularComboArray.size(); i++) {
            int key = regularComboArray.keyAt(i);
            System.out.println(key + " ~ " + regularComboArray.get(key));
        }

        System.out
                .println(" **************************** large combo **************************** ");

        for (i = 0; i < largeComboArray.size(); i++) {
            int key = largeComboArray.keyAt(i);
            System.out.println(key + " ~ " + largeComboArray.get(key));
        }

        System.out
                .println(" **************************** biggie combo **************************** ");

        for (i = 0; i < biggieComboArray.size(); i++) {
            int key = biggieComboArray.keyAt(i);
            System.out.println(key + " ~ " + biggieComboArray.get(key));
        }

        System.out.println(" **************************** add ons **************************** ");

        for (i = 0; i < addonComboArray.size(); i++) {
            int key = addonComboArray.keyAt(i);
            System.out.println(key + " ~ " + addonComboArray.get(key));
        }

    }

    private void updateDrinksQuantity() {
        // For example, quantity 3 with one non-8470 regular pick and one large pick gives
        // drinksQty 1.
        drinksQty = quantity - getComboQuantity();
        mDrinksCount.setText(drinksQty + "");
    }

    private int getComboQuantity() {
        int total = 0;
        int i, key;

        // Category 8470 items in the regular array are not counted, matching updateRadioQuantity;
        // every key must be found by the DAO, because getCategoryId is called on the result.
        for (i = 0; i < regularComboArray.size(); i++) {
            key = regularComboArray.keyAt(i);

            if (categoryItemDAO.find(key).getCategoryId() != 8470) {
                total += regularComboArray.get(key);
            }
        }

        // Every large and biggie pick counts, with no category check.
        for (i = 0; i < largeComboArray.size(); i++) {
            key = largeComboArray.keyAt(i);
            total += largeComboArray.get(key);
        }

        for (i = 0; i < biggieComboArray.size(); i++) {
            key = biggieComboArray.keyAt(i);
            total += biggieComboArray.get(key);
        }

        return total;
    }

    /**
     * Splits the regular picks into category 8470 items and all others; each key is looked up in
     * the DAO.
     */
    private boolean validateRegularFriesAndDrinks() {
        int i, key, total = 0, switchFries = 0;

        for (i = 0; i < regularComboArray.size(); i++) {
            key = regularComboArray.keyAt(i);

            if (categoryItemDAO.find(key).getCategoryId() == 8470) {
                switchFries += regularComboArray.get(key);

            } else {
                total += regularComboArray.get(key);
            }
        }

        System.out.println("fries ? " + switchFries + " | total ? " + total);
        // True only while 8470 picks are fewer than the others; with no picks at all, 0 < 0 gives
        // false.
        return (switchFries < total);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.activity_categoryitem_info_minus:

                // Lowering the quantity drops all size picks, since they may now exceed the
                // quantity; add-ons are kept, and the radio labels lose their counts.
                if (quantity > 1) {
                    quantity--;
                    clearArrays();
                    updateRadioQuantity();
                }

                // Runs even at quantity 1, so the total and grids are refreshed on every minus
                // tap.
                updateQuantityAndTotal();
                break;

            case R.id.activity_categoryitem_info_plus:
                // Raising the quantity keeps existing picks and leaves one more drink owed.
                quantity++;
                updateQuantityAndTotal();
                loadComboData();
                break;

            case R.id.activity_categoryitem_info_back:
                finish();
                // The slide animation has to be set right after finish to apply to this exit.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;

            case R.id.activity_categoryitem_info_addtocart:
                // Passes the shown item and quantity; on success addToCart either adds a new entry
                // or updates the edited one.
                addToCart(categoryItem, quantity);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        System.out.println("long click");

        switch (view.getId()) {
            case R.id.activity_categoryitem_info_minus:
                // The flag is set before the first post, so the updater's first run already takes
                // a step.
                mDecrementQty = true;
                break;

            case R.id.activity_categoryitem_info_plus:
                mIncrementQty = true;
                break;

            default:
                break;

        }

        repeatUpdateHandler.post(new QuantityUpdater());
        // Returning true consumes the long press, so releasing the button does not also run
        // onClick.
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("item long click");
        // Returns false so the event is not consumed.
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Release or cancel clears the matching flag, and the next scheduled QuantityUpdater run
        // then stops reposting.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (R.id.activity_categoryitem_info_plus == view.getId()) {
                mIncrementQty = false;
            } else if (R.id.activity_categoryitem_info_minus == view.getId()) {
                mDecrementQty = false;
            }
        }

        // Returning false lets the view go on with its own click and long-click handling.
        return false;
    }

    private void addToCart(CategoryItem item, int quantity) {
        // Failing validation shows a toast and dumps the pick arrays instead of saving.
        if (validate()) {

            if (cartItem == null) {
                // Each size array becomes its own list, with a size item line added in front for
                // large and biggie picks by getComboItems.
                Cart.addItem(new CartItem(item, quantity, getComboItems(regularComboArray),
                        getComboItems(largeComboArray), getComboItems(biggieComboArray),
                        getAddonItems()));

                // The dialog is shown only for a new entry; the edit path below closes the screen
                // instead.
                OrderDialogFragment dialogFragment = new OrderDialogFragment(item, quantity);
                dialogFragment.show(getSupportFragmentManager(), "");

            } else {
                // Changes the Cart entry object in place, so the cart sees the update without
                // adding a new entry.
                cartItem.setItem(item);
                cartItem.setCombos(getComboItems(regularComboArray),
                        getComboItems(largeComboArray), getComboItems(biggieComboArray),
                        getAddonItems());
                cartItem.setQuantity(quantity);

                Toast.makeText(context, "Successfully updated order item!", Toast.LENGTH_SHORT)
                        .show();
                // Tells the caller an existing item was edited, then closes.
                setResult(CartActivity.RESULT_EDIT_ITEM);
                finish();
            }

        } else {
            Toast.makeText(this, "Please complete drinks!", Toast.LENGTH_SHORT).show();
            printAllData();
        }
    }

    private boolean validate() {
        // Combo meal code "8263" skips the drinks rule; any other item needs exactly zero drinks
        // owed, so adding more picks than the quantity is never possible through the grid buttons.
        return "8263".equals(categoryItem.getComboMeal()) || (drinksQty == 0);
    }

    private List<CartItem> getComboItems(SparseIntArray sparseArray) {
        List<CartItem> list = new ArrayList<>();
        int key, qty, total = 0;

        for (int i = 0; i < sparseArray.size(); i++) {
            key = sparseArray.keyAt(i);
            // Zero counts left by decrements are skipped, so only positive picks become cart
            // lines.
            qty = sparseArray.get(key);

            if (qty > 0) {
                list.add(new CartItem(categoryItemDAO.find(key), qty));
                total += qty;
            }
        }

        // For the large and biggie arrays a size line is put in front whose quantity is the sum of
        // picks; for example {a:2, b:1} in large gives [large x3, a x2, b x1].
        if (!"8263".equals(categoryItem.getComboMeal())) {
            System.out.println("in here " + total);
            if (sparseArray.equals(largeComboArray) && total > 0) {
                list.add(0, new CartItem(largeItem, total));
            } else if (sparseArray.equals(biggieComboArray) && total > 0) {
                list.add(0, new CartItem(biggieItem, total));
            }
        }

        // Returns a new ArrayList each time, which getSelectedCombos relies on when it appends to
        // it.
        return list;
    }

    private List<CartItem> getAddonItems() {
        List<CartItem> list = new ArrayList<>();
        int key, qty;

        for (int i = 0; i < addonComboArray.size(); i++) {
            key = addonComboArray.keyAt(i);
            qty = addonComboArray.get(key);

            // Zero counts are left out, as in getComboItems.
            if (qty > 0) {
                list.add(new CartItem(categoryItemDAO.find(key), qty));
            }
        }

        return list;
    }

    private void updateTotalPrice(double price) {
        // Reads the current total back from the text, removing the prefix setTotal writes and any
        // commas; for example "1,234.50" parses as 1234.5 before the price is added.
        double currentTotal = Double.parseDouble(mTotal.getText().toString().replace("\u20b1 ", "")
                .replace(",", ""));
        // A negative price, as the minus buttons pass, lowers the total.
        setTotal(StringHelper.getPriceFormat(currentTotal + price));
    }

    /**
     * Rebuilds the total as item price times quantity plus the combos from getSelectedCombos,
     * size lines included.
     */
    private void updateTotalPrice() {
        double combosTotal = 0, itemPrice;

        List<CartItem> comboList = getSelectedCombos();

        if (comboList != null && !comboList.isEmpty()) {
            for (CartItem cartItem : comboList) {
                // Lines without an item, such as a size line built while largeItem or biggieItem
                // is null, add nothing.
                if (cartItem.getItem() != null) {
                    combosTotal += cartItem.getItem().getPrice() * cartItem.getQuantity();
                }
            }

        }

        // The item price is multiplied by quantity, while each combo line already carries its own
        // quantity.
        itemPrice = categoryItem.getPrice() * quantity;

        setTotal(StringHelper.getPriceFormat(combosTotal + itemPrice));
    }

    private List<CartItem> getSelectedCombos() {
        // Appends to the list getComboItems created, so no shared list is changed.
        List<CartItem> list = getComboItems(regularComboArray);
        list.addAll(getComboItems(largeComboArray));
        list.addAll(getComboItems(biggieComboArray));
        list.addAll(getAddonItems());
        return list;
    }

    private void removeToCart() {
        // Removes whichever entry was added to the cart last, not a specific one tied to this
        // screen.
        Cart.removeLastAddedItem();
        Toast.makeText(this, "Item removed!", Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the total from the quantity and the current picks, and rebuilds the combo grids with
     * the current size's counts.
     */
    private void updateQuantityAndTotal() {
        // The total is rebuilt before drinksQty, and the grids are rebuilt last so their labels
        // show the current size's counts.
        mQuantity.setText(String.valueOf(quantity));
        updateTotalPrice();

        updateDrinksQuantity();
        loadComboData();
    }

    private void updateRadioQuantity() {
        int i, key, total = 0;
        String qtyString;

        // Regular counts leave out category 8470 items, the same rule getComboQuantity uses.
        for (i = 0; i < regularComboArray.size(); i++) {
            key = regularComboArray.keyAt(i);

            if (categoryItemDAO.find(key).getCategoryId() != 8470) {
                total += regularComboArray.get(key);
            }
        }

        if (total > 0) {
            // For example two counted picks give the label "<base label> [2 item/s]"; with no
            // picks the base label is shown alone.
            qtyString = " [" + total + " item/s]";
        } else {
            qtyString = "";
        }

        // The base text comes from the content description, so repeated calls replace the suffix
        // instead of stacking it.
        mRegularComboRadio.setText(mRegularComboRadio.getContentDescription() + qtyString);

        total = 0;
        for (i = 0; i < largeComboArray.size(); i++) {
            key = largeComboArray.keyAt(i);
            total += largeComboArray.get(key);
        }

        if (total > 0) {
            qtyString = " [" + total + " item/s]";
        } else {
            qtyString = "";
        }

        mLargeComboRadio.setText(mLargeComboRadio.getContentDescription() + qtyString);

        total = 0;
        for (i = 0; i < biggieComboArray.size(); i++) {
            key = biggieComboArray.keyAt(i);
            total += biggieComboArray.get(key);
        }

        if (total > 0) {
            qtyString = " [" + total + " item/s]";
        } else {
            qtyString = "";
        }

        mBiggieComboRadio.setText(mBiggieComboRadio.getContentDescription() + qtyString);
    }

    private void setPrice(Double price) {
        // The unit price uses the same prefix as the total.
        mPrice.setText("\u20b1 " + StringHelper.getPriceFormat(price));
    }

    private void setTotal(String total) {
        // updateTotalPrice(double) removes exactly this prefix when it reads the total back, so
        // the two formats must stay the same.
        mTotal.setText("\u20b1 " + total);
    }

    private void loadComboData() {
        // setCombos rebuilds the combo grids and resets their labels, so the loop below has to run
        // after it to show the selected size's counts.
        setCombos();

        for (int i = 0; i < currentComboArray.size(); i++) {
            int key = currentComboArray.keyAt(i);

            System.out.println("key ? " + categoryItemDAO.find(key).getName());

            // A key whose cell is not in the current grids, such as a hidden fries row, is
            // skipped.
            View parentView = findViewById(key);

            if (parentView != null) {
                TextView mLabel = (TextView) parentView
                        .findViewById(R.id.grid_item_combo_label);

                if (mLabel != null) {
                    mLabel.setText(String.valueOf(currentComboArray.get(key)));
                }
            }
        }
    }

    private void loadAddonData() {
        // Add-on counts are written to cells found by item id, so setAddons must have built the
        // grid first.
        for (int i = 0; i < addonComboArray.size(); i++) {
            int key = addonComboArray.keyAt(i);

            View parentView = findViewById(key);
            TextView mLabel = (TextView) parentView.findViewById(R.id.grid_item_combo_label);

            mLabel.setText(String.valueOf(addonComboArray.get(key)));
        }
    }

    private void clearArrays() {
        // Add-on picks are kept; only the three size arrays are emptied.
        regularComboArray.clear();
        largeComboArray.clear();
        biggieComboArray.clear();
    }

    /**
     * Each run takes one step for the first active flag, checked in the order quantity up,
     * quantity down, drinks, add-ons, and reposts itself; when no flag is active it stops without
     * reposting.
     */
    class QuantityUpdater implements Runnable {
        @Override
        public void run() {

            if (mIncrementQty) {
                quantity++;
                updateQuantityAndTotal();
                repeatUpdateHandler.postDelayed(new QuantityUpdater(), UPDATE_QUANTITY_DELAY);

            } else if (mDecrementQty && quantity > 1) {
                quantity--;
                clearArrays();
                updateRadioQuantity();
                updateQuantityAndTotal();
                repeatUpdateHandler.postDelayed(new QuantityUpdater(), UPDATE_QUANTITY_DELAY);

            } else if (mIncrementDrinks) {
                // The sign comes from which adapter button was long-pressed.
                updateDrinksCombo(longPressedItemId, (R.id.list_item_combo_plus == longClickedButtonId) ? 1
                        : -1);
                // updateDrinksCombo clears mIncrementDrinks on a refused step, so the run after
                // this repost ends the repeat.
                repeatUpdateHandler.postDelayed(new QuantityUpdater(), UPDATE_QUANTITY_DELAY);
                mComboAdapter.notifyDataSetChanged();

            } else if (mIncrementAddon) {

                // The sign comes from the long-pressed button in the same way as for drinks.
                updateAddonsCombo(longPressedItemId,
                        (R.id.list_item_combo_plus == longClickedButtonId) ? 1 : -1);

                repeatUpdateHandler.postDelayed(new QuantityUpdater(), UPDATE_QUANTITY_DELAY);
                mComboAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same exit and animation as the back button in onClick, for a caller that passes a View.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the animation has to be set right after it.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public void menuBack() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public void menuCheckout() {
        // The cart's result comes back through onActivityResult with CART_REQUEST_CODE.
        startActivityForResult(new Intent(context, CartActivity.class), CART_REQUEST_CODE);
    }

    public void menuCancelOrder() {
        // Removes the cart entry added last and shows a toast.
        removeToCart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_NO_MEMBER passes up unchanged; a cart return with RESULT_OK becomes 1. Any return
        // from a started activity closes this screen.
        if (CartActivity.RESULT_NO_MEMBER == resultCode) {
            setResult(resultCode);

        } else if (requestCode == CART_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(1);

        } else if (RESULT_OK == resultCode) {
            // Any other started activity returning RESULT_OK passes it on; other result codes
            // leave this screen's result as it was.
            setResult(RESULT_OK);
        }

        finish();
    }

    @Override
    public void onButtonClickListner(int position, int itemId, ComboCategoryItemContainer container,
            int type, int buttonId) {
        if (DRINKS_TYPE == type) {
            // A single tap is one step whose sign depends on which adapter button was pressed.
            int addQty = (R.id.list_item_combo_plus == buttonId) ? 1 : -1;

            System.out.println("item click drink id ?" + itemId);
            updateDrinksCombo(itemId, addQty);
            // Clears the repeat flag so a tap that ends a long press does not leave a repeat
            // running.
            mIncrementDrinks = false;

        } else if (ADDONS_TYPE == type) {
            // Add-on taps change the add-on count and the total, then ask the adapter to redraw.
            updateAddonsCombo(itemId, (R.id.list_item_combo_plus == buttonId) ? 1 : -1);

            mComboAdapter.notifyDataSetChanged();
            mIncrementAddon = false;
        }
    }

    @Override
    public void onButtonLongClickListner(int position, int itemId,
            ComboCategoryItemContainer container, int type, int buttonId) {
        // Stored for QuantityUpdater, which reads it on every repeat to choose plus or minus.
        longClickedButtonId = buttonId;

        if (DRINKS_TYPE == type) {
            System.out.println("drink id ? " + itemId);
            longPressedItemId = itemId;
            mIncrementDrinks = true;

        } else if (ADDONS_TYPE == type) {
            longPressedItemId = itemId;
            mIncrementAddon = true;
        }

        // Posted for any type; with FRIES_TYPE no flag is set here, so the run takes no drinks or
        // add-on step.
        repeatUpdateHandler.post(new QuantityUpdater());
    }

    @Override
    public void onRelease() {
        System.out.println("-----------------------------------release-----------------------------------");
        // Releasing an adapter button ends both drink and add-on repeats.
        mIncrementDrinks = false;
        mIncrementAddon = false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both groups share this listener, so the group id decides which block runs.
        if (R.id.activity_categoryitem_info_items_group == group.getId()) {
            for (int i = 0; i < RADIO_ID_ARRAY.length; i++) {

                if (RADIO_ID_ARRAY[i] == checkedId) {
                    // The checked radio's index picks the item, matching the order the radios were
                    // labeled in.
                    categoryItem = itemList.get(i);
                }
            }

            // Switching items clears the earlier picks and rebuilds the screen for the new item.
            setFields(category);
        }

        if (R.id.activity_categoryitem_info_group_combosize == group.getId()) {
            // The size radio only changes which array currentComboArray points at; the grids are
            // then rebuilt to show that size's counts, and the fries row shows only for the
            // regular size.
            switch (mComboSizeGroup.getCheckedRadioButtonId()) {
                case R.id.activity_categoryitem_info_radio_regular:
                    currentComboArray = regularComboArray;
                    loadComboData();
                    break;

                case R.id.activity_categoryitem_info_radio_large:
                    currentComboArray = largeComboArray;
                    loadComboData();
                    break;

                case R.id.activity_categoryitem_info_radio_biggie:
                    currentComboArray = biggieComboArray;
                    loadComboData();
                    break;

                default:
                    break;
            }
        }

    }

}
