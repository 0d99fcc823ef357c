/*
 * Renders a square game board on a SurfaceView and lets the player drag tokens between fields,
 * while a Board model decides whether each move is legal. A legal move that takes a token fades
 * that token out, updates the counts and records the move in a History. After any legal move,
 * moveAside pushes the tokens in each row out to the edges. A background DfsSolver search
 * estimates the lowest reachable token count, and the help arrows and hints are coloured from that
 * search. A State object holds the current board, the help flag and the stone count. setModel must
 * run before createHistory, and both must run before the first move, because releasing a token
 * reads the State and pushes to the History.
 */
package com.ixbelix.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ixbelix.app.R;
import com.ixbelix.app.controller.SetMinTokenCountAsyncTask;
import com.ixbelix.app.gfx.ArrowDrawable;
import com.ixbelix.app.gfx.BoardDrawable;
import com.ixbelix.app.gfx.FieldDrawable;
import com.ixbelix.app.gfx.TokenDrawable;
import com.ixbelix.app.gfx.parameters.BoardLookAndFeel;
import com.ixbelix.core.engine.BoardSize;
import com.ixbelix.core.model.Board;
import com.ixbelix.core.model.Field;
import com.ixbelix.core.model.History;
import com.ixbelix.core.model.Move;
import com.ixbelix.core.model.State;
import com.ixbelix.core.model.Token;
import com.ixbelix.core.solver.DfsSolver;
import com.ixbelix.core.solver.SimpleBoard;
import com.ixbelix.core.solver.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class BoardView extends SurfaceView
		implements SurfaceHolder.Callback, View.OnTouchListener {

	/**
	 * Draws the board background. It is rebuilt on every initializeDrawables call and is only
	 * painted when drawnBoard is null.
	 */
	private BoardDrawable board;
	/**
	 * Field drawables in the same order as model.getFields(). initializeDimensions and update both
	 * depend on that order to match a drawable to its index in the model.
	 */
	private ArrayList<FieldDrawable> fields;
	/**
	 * Looks up a field's drawable by Field id. Animations and arrows use it to find on-screen
	 * rectangles for model fields.
	 */
	private HashMap<Integer, FieldDrawable> fieldMap;
	/**
	 * Drawables per model Token. Tokens that have been taken stay in the map but are made
	 * invisible, so undo can fade them back in.
	 */
	private HashMap<Token, TokenDrawable> tokens;

	private History historyRecorder;
	/**
	 * Cached bitmap of the board and fields, taken from the drawing cache on the first onDraw.
	 * Clearing it forces a repaint of the static layer.
	 */
	private Bitmap drawnBoard;
	/**
	 * The token under the finger, or the token sliding back after release. The end listener in
	 * animate sets it back to null.
	 */
	private TokenDrawable draggedToken;

	/**
	 * Last touch position. update centres draggedToken on it.
	 */
	private PointF touchPoint;

	/**
	 * When true, help arrows are recomputed after every legal move and after an undo finishes.
	 */
	private boolean helpActive = false;
	private boolean helpUsed = false;

	private ArrayList<ArrowDrawable> arrows = new ArrayList<>();

	private final BoardLookAndFeel parameters = new BoardLookAndFeel();
	private SharedPreferences preferences;

	private MediaPlayer clickSound;
	private MediaPlayer clackSound;

	private ExecutorService showHelpPool;
	private ExecutorService futurePool;

	private AsyncTask<Future<Tuple>, Void, Integer> setMinTokenCountAsyncTask;

	/**
	 * The most recent slide animation. ACTION_DOWN ends it, so its end listener snaps the token
	 * into place before a new drag starts.
	 */
	private AnimatorSet animSetXY;
	private BoardThread boardThread;
	AlertDialog.Builder dialog;

	/**
	 * Holds the board that the counts, game-over checks and solver read. It must track model,
	 * which is why every model swap also calls setBoard or replaces the State.
	 */
	private State gameStateHolder;

	private Board model;

	/**
	 * This constructor sets no token shadow colour and reads the arrow colour array, unlike the XML
	 * constructor below.
	 */
	public BoardView(Context context) {
		super(context);

		TypedArray a = context.obtainStyledAttributes(R.styleable.BoardView);

		parameters.setBoardRowColor(a.getColor(R.styleable.BoardView_board_row_color, getResources().getColor(R.color.board_row_color)));
		parameters.setBoardBorderSize(a.getDimensionPixelSize(R.styleable.BoardView_board_border_size, getResources().getDimensionPixelSize(R.dimen.board_border_size2)));

		parameters.setFieldBackground(a.getColor(R.styleable.BoardView_field_background, getResources().getColor(R.color.field_background)));
		parameters.setFieldAlternateBackground(a.getColor(R.styleable.BoardView_field_alternate_background, getResources().getColor(R.color.field_alternate_background)));
		parameters.setFieldMargin(a.getDimensionPixelSize(R.styleable.BoardView_field_margin, getResources().getDimensionPixelSize(R.dimen.field_margin2)));

		parameters.setTokenBackground(a.getColor(R.styleable.BoardView_token_background, getResources().getColor(R.color.token_background)));
		int tokenColorArrayResourceId = a.getResourceId(R.styleable.BoardView_token_colors, R.array.token_colors);
		int arrowColorArrayResourceId = a.getResourceId(R.styleable.BoardView_arrow_colors, R.array.token_colors);
		parameters.setTokenColors(getResources().getIntArray(tokenColorArrayResourceId));
		parameters.setArrowColors(getResources().getIntArray(arrowColorArrayResourceId));

		parameters.setTokenMargin(a.getDimensionPixelSize(R.styleable.BoardView_token_margin, getResources().getDimensionPixelSize(R.dimen.token_margin)));
		parameters.setTokenBorderSize(a.getDimensionPixelSize(R.styleable.BoardView_token_border_size, getResources().getDimensionPixelSize(R.dimen.token_border_size)));
		parameters.setTokenShadowOffset(a.getDimensionPixelSize(R.styleable.BoardView_token_shadow_offset, getResources().getDimensionPixelSize(R.dimen.token_shadow_offset)));

		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		if (preferences.getBoolean("setting_game_sounds", false)) {
			clickSound = MediaPlayer.create(getContext(), R.raw.click);
			clackSound = MediaPlayer.create(getContext(), R.raw.clack);
		}
		createEndGameDialog(context);
		a.recycle();
		getHolder().addCallback(this);
		setOnTouchListener(this);
	}

	/**
	 * Inflation constructor: reads the XML attributes, falling back to resource defaults for any
	 * attribute that is not set.
	 */
	public BoardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoardView);

		parameters.setBoardRowColor(a.getColor(R.styleable.BoardView_board_row_color, getResources().getColor(R.color.board_row_color)));
		parameters.setBoardBorderSize(a.getDimensionPixelSize(R.styleable.BoardView_board_border_size, getResources().getDimensionPixelSize(R.dimen.board_border_size)));

		parameters.setFieldBackground(a.getColor(R.styleable.BoardView_field_background, getResources().getColor(R.color.field_background)));
		parameters.setFieldAlternateBackground(a.getColor(R.styleable.BoardView_field_alternate_background, getResources().getColor(R.color.field_alternate_background)));
		parameters.setFieldMargin(a.getDimensionPixelSize(R.styleable.BoardView_field_margin, getResources().getDimensionPixelSize(R.dimen.field_margin)));

		parameters.setTokenBackground(a.getColor(R.styleable.BoardView_token_background, getResources().getColor(R.color.token_background)));
		parameters.setTokenShadow(a.getColor(R.styleable.BoardView_token_shadow, getResources().getColor(R.color.token_shadow)));
		int tokenColorArrayResourceId = a.getResourceId(R.styleable.BoardView_token_colors, R.array.token_colors);

		parameters.setTokenColors(getResources().getIntArray(tokenColorArrayResourceId));

		parameters.setTokenMargin(a.getDimensionPixelSize(R.styleable.BoardView_token_margin, getResources().getDimensionPixelSize(R.dimen.token_margin)));
		parameters.setTokenBorderSize(a.getDimensionPixelSize(R.styleable.BoardView_token_border_size, getResources().getDimensionPixelSize(R.dimen.token_border_size)));
		parameters.setTokenShadowOffset(a.getDimensionPixelSize(R.styleable.BoardView_token_shadow_offset, getResources().getDimensionPixelSize(R.dimen.token_shadow_offset)));

		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		if (preferences.getBoolean("setting_game_sounds", false)) {
			clickSound = MediaPlayer.create(getContext(), R.raw.click);
			clackSound = MediaPlayer.create(getContext(), R.raw.clack);
		}
		createEndGameDialog(context);
		a.recycle();
		getHolder().addCallback(this);
		setOnTouchListener(this);
	}

	/**
	 * Builds drawables for the current model and sizes them to the measured view. It returns early
	 * when no model is set yet, and onSizeChanged calls it again once a size is known.
	 */
	private void initializeDrawables(boolean initTokens) {
		if (model == null) {
			return;
		}

		// The row width spans the view minus one border on each side. The row height shares the
		// rest of the height between the rows after removing height + 1 borders. For example, a
		// height of 1000, a border of 10 and 4 rows gives (1000 − 50) / 4 per row.
		parameters.setRowWidth(getMeasuredWidth() - 2 * parameters.getBoardBorderSize());
		parameters.setRowHeight((getMeasuredHeight() - parameters.getBoardBorderSize() * (model.getHeight() + 1)) / model.getHeight());

		board = new BoardDrawable(model, parameters);

		fields = new ArrayList<>();
		fieldMap = new HashMap<>();

		// With initTokens false, the existing map is kept. Tokens on the board get fresh
		// drawables, but drawables of taken tokens survive so an undo animation can fade them back
		// in.
		if (tokens == null || initTokens) {
			tokens = new HashMap<>();
		}
		
		for (Field field : model.getFields()) {
			FieldDrawable fieldDrawable = new FieldDrawable(field, parameters);

			fields.add(fieldDrawable);
			fieldMap.put(field.getId(), fieldDrawable);

			if (field.hasToken()) {
				tokens.put(field.getToken(), new TokenDrawable(field.getToken(), parameters));
			}
		}

		initializeDimensions();
	}

	/**
	 * Lays the fields out row by row, left to right, each in a cell of rowWidth / width. Each
	 * token is then attached to its field's rectangle.
	 */
	private void initializeDimensions() {
		float y = parameters.getBoardBorderSize();
		float x = parameters.getBoardBorderSize();

		for (int i = 0; i < fields.size(); i++) {
			// A new row starts every width fields. For example, with width 4, indices 4, 8 and 12
			// move y down by one row height plus a border and reset x to the left border.
			if (i != 0 && (i % model.getWidth()) == 0) {
				y += parameters.getRowHeight() + parameters.getBoardBorderSize();
				x = parameters.getBoardBorderSize();
			}

			Rect rect = fields.get(i).getBounds();

			// The field margin is inset on the left, top and bottom, and the right edge is the
			// cell boundary. With a row width of 800 and width 4, each cell is 200 pixels wide.
			RectF boardRectF = new RectF(
					x + parameters.getFieldMargin(),
					y + parameters.getFieldMargin(),
					x + (parameters.getRowWidth() / model.getWidth()),
					y + parameters.getRowHeight() - parameters.getFieldMargin()
			);

			boardRectF.round(rect);
			fields.get(i).setBounds(rect);

			if (fields.get(i).getField().hasToken()) {
				insertTokenIntoField(
                        tokens.get(fields.get(i).getField().getToken()),
                        fields.get(i)
                );
			}

			x += parameters.getRowWidth() / model.getWidth();
		}
	}

	/**
	 * Builds one shared dialog builder. showEndDialog sets its title and message before each
	 * showing.
	 */
	private void createEndGameDialog(Context context) {
		dialog = new AlertDialog.Builder(context)
				.setMessage(R.string.game_over_content)
				.setTitle(R.string.game_over_title)
				.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setNegativeButton(R.string.restart, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						restartGame(null);
						invalidate();
					}
				});
	}

	/**
	 * Token bounds are the field bounds grown by the shadow offset on all four sides. For example,
	 * a field of (100,100,200,200) with offset 4 gives (96,96,204,204). The animations aim at
	 * field corner minus offset so they land on the same spot.
	 */
	private void insertTokenIntoField(TokenDrawable token, FieldDrawable field) {
		Rect fieldBounds = field.getBounds();
		token.setBounds(fieldBounds.left - parameters.getTokenShadowOffset(), fieldBounds.top - parameters.getTokenShadowOffset(), fieldBounds.right + parameters.getTokenShadowOffset(), (fieldBounds.bottom + parameters.getTokenShadowOffset()));
	}

	public void setModel(Board model) {
        this.model = model;

		// Every model gets a State of its own, so the counts, help and game-over checks read the
		// board that is shown, and a new game starts with no help used and unsolved.
		gameStateHolder = new State(model);

        // Passing true throws away every token drawable of the previous model.
        initializeDrawables(true);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Forces a square using the smaller side. For example, 1080×1600 measures as 1080×1080.
		if (width <= height) {
			setMeasuredDimension(width, width);
		} else {
			setMeasuredDimension(height, height);
		}
	}

	@Override
	@SuppressLint("WrongCall")
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
		// Drawing restarts on a new thread, and clearing the cache makes the next frame repaint
		// the board at the new size.
		stop();
		drawnBoard = null;
		start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		stop();
	}

	private void start() {
		boardThread = new BoardThread(this);
		boardThread.startDrawing();
	}

	private void stop() {
		if (boardThread != null) {
			boardThread.stopDrawing();
		}
	}

	@Override
	protected void onSizeChanged(int x, int y, int oldx, int oldy) {
		super.onSizeChanged(x, y, oldx, oldy);
		initializeDrawables(true);
	}

	/**
	 * Snaps every token on the board onto its field rectangle, then centres the dragged token on
	 * the finger. The dragged token sits on a field too, so the order matters: the second step
	 * overrides the first for that token.
	 */
	protected void update() {
		for (int i = 0; i < model.getFields().size(); i++) {
			Field field = model.getFields().get(i);
			if (field.hasToken()) {
				insertTokenIntoField(tokens.get(field.getToken()), fields.get(i));
			}
		}

		if (draggedToken != null && touchPoint != null) {
			// Its width is used for both axes because token bounds are square, like the fields of
			// the square board.
			draggedToken.setBounds(
					(int) (touchPoint.x - draggedToken.getBounds().width() / 2),
					(int) (touchPoint.y - draggedToken.getBounds().width() / 2),
					(int) (touchPoint.x + draggedToken.getBounds().width() / 2),
					(int) (touchPoint.y + draggedToken.getBounds().width() / 2)
			);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (board == null) {
			return;
		}

		// The board and fields are drawn only once and then reused as a bitmap. Only tokens and
		// arrows are redrawn on every frame.
		if (drawnBoard == null) {
			board.draw(canvas);
			for (FieldDrawable field : fields) {
				field.draw(canvas);
			}
			drawnBoard = getDrawingCache();
		} else {
			canvas.drawBitmap(drawnBoard, 0, 0, null);
		}

		for (TokenDrawable token : tokens.values()) {
			if (draggedToken == null || token != draggedToken) {
				// Resets any token still enlarged from a touch once it is no longer being dragged.
				if (token.isBigger()) {
					token.smaller();
				}
				token.draw(canvas);
			}
		}

		// The dragged token is painted after the others so it stays on top while it moves, and the
		// arrows are painted last, over everything.
		if (draggedToken != null) {
			draggedToken.draw(canvas);
		}

		for(ArrowDrawable drawable : arrows){
			drawable.draw(canvas);
		}
	}

	/**
	 * Returns the first visible token whose bounds contain the point. Faded-out tokens are
	 * invisible, so they cannot be picked up.
	 */
	private TokenDrawable getTokenAtTouchPoint(PointF location) {

		for (TokenDrawable token : tokens.values()) {
			if (token.getBounds().contains((int) location.x, (int) location.y) && token.isVisible()) {
				return token;
			}
		}

		return null;
	}

	/**
	 * Returns null when the point falls in a margin or border between fields. A release there then
	 * counts as no move.
	 */
	private FieldDrawable getFieldAtTouchPoint(PointF location) {

		for (FieldDrawable field : fields) {
			if (field.getBounds().contains((int) location.x, (int) location.y)) {
				return field;
			}
		}

		return null;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

        CustomViewPager cvp = this.findViewPager();

        // Drawing falls back to software rendering as soon as the board is touched.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				if (cvp != null) cvp.setSwipeable(false);
				// Finishing an earlier slide runs its end listener, which clears draggedToken and
				// realigns the tokens before a new token is chosen.
				if (animSetXY != null) {
					animSetXY.end();
				}

				float x = event.getX();
				float y = event.getY();

				touchPoint = new PointF(x, y);

				TokenDrawable firstSelectedToken = getTokenAtTouchPoint(touchPoint);

				if (firstSelectedToken == null) {
					// Returning false lets the event go on to onTouchEvent, which consumes it when
					// a pager is present.
					return false;
				}

                firstSelectedToken.bigger();

				if (clickSound != null) {
					clickSound.start();
				}

				draggedToken = firstSelectedToken;

				return true;

			case MotionEvent.ACTION_MOVE:

				if (cvp != null) cvp.setSwipeable(false);

				float tmpx = event.getX();
				float tmpy = event.getY();

				touchPoint = new PointF(tmpx, tmpy);

				System.out.println("MOVE " +  "X: " + event.getX() + " y: " + event.getY());
				if (draggedToken != null) {
					Rect tmpRect = draggedToken.copyBounds();

					// These bounds are replaced straight away by update, which recentres the token
					// on touchPoint.
					tmpRect.left += tmpx;
					tmpRect.right += tmpx;
					tmpRect.top += tmpy;
					tmpRect.bottom += tmpy;

					draggedToken.setBounds(tmpRect);
					update();
					invalidate();
				}

				invalidate();

				return true;

			case MotionEvent.ACTION_UP:
				if (cvp != null) cvp.setSwipeable(true);
				System.out.println("UP " +  "X: " + event.getX() + " y: " + event.getY());
				if (draggedToken == null) {
					return false;
				}

				draggedToken.smaller();

				// The source field is found by the token's model position, not by where the drag
				// started on screen.
				Field fromField = model.findFieldByToken(draggedToken.getToken());

				FieldDrawable fieldAtTouch =
						getFieldAtTouchPoint(new PointF(event.getX(), event.getY()));
				Field toField = null;
				TokenDrawable toBeEaten = null;

				if (fromField != null && fieldAtTouch != null) {
					toField = fieldAtTouch.getField();

					if (toField.hasToken()) {
						toBeEaten = tokens.get(toField.getToken());
					}

					// performMove decides legality and changes the model. Everything below runs
					// only for a legal move.
					if (model.performMove(fromField, toField)) {
						BoardView.this.moveAside(model.getFields(), model.getWidth());

						// The move is counted and recorded in history only when it took a token.
						// The game-over check runs on the State board, which shares the model
						// instance after createHistory.
						if (toBeEaten != null) {
							animateFadeOut(toBeEaten);
							updateTokenCount(true);

							if (isGameOver()) {
								showEndDialog();
								gameStateHolder.setSolved(true);
							}

							Move move = new Move(draggedToken.getToken(), fromField, toField);

							model.addMove(move);
							historyRecorder.pushMove(model);
						}

						// Old arrows belong to the previous position, so they are dropped before
						// help is recomputed for the new one.
						if (!arrows.isEmpty()) {
							arrows = new ArrayList<>();
						}

                        updateMinCount();

						if(helpActive){
							showHelp();
						}
					}
				}

				// Always animates, whether or not the move was legal. startAnimation picks either
				// the source field (rejected move) or the target field (legal move).
				startAnimation(fromField, toField, draggedToken);

				if (clackSound != null) {
					clackSound.start();
				}

				return true;

		}

		return false;
	}

	/**
	 * Fades a taken token from fully opaque to transparent over 200 ms. It then hides the token so
	 * that onDraw paints it transparent and it can no longer be picked.
	 */
	private void animateFadeOut(TokenDrawable toBeEaten) {
		ObjectAnimator oa =
				ObjectAnimator.ofInt(toBeEaten, "alpha", 255, 0);

		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				BoardView.this.invalidate();
			}
		});

		oa.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				toBeEaten.setVisible(false, false);
			}
		});

		oa.setDuration(200);
		oa.start();
	}

	private void startAnimation(Field fromField, Field toField, TokenDrawable token) {
		// The flag stops a second slide from starting on a token that is still moving.
		if (token.animationRunning) {
			return;
		}

		ObjectAnimator oaX;
		ObjectAnimator oaY;

		token.animationRunning = true;

		// If the source field no longer holds the dragged token, the move went through and the
		// token slides to toField. For example, after a legal drag from field 3 to field 5, field
		// 3 is empty, so the target becomes field 5.
		if (fromField != null && draggedToken != null) {
			if (!fromField.hasToken() ||
					(!fromField.getToken().equals(draggedToken.getToken())) && toField != null) {
				fromField = toField;
			}
		}

		if (fromField == null) {
			return;
		}

		Rect rectOfEmptyField;

		// The target is the field's top-left corner minus the shadow offset, matching
		// insertTokenIntoField.
		rectOfEmptyField = fieldMap.get(fromField.getId()).getBounds();

		oaX = ObjectAnimator.ofInt(
				token,
				"x",
				token.getBounds().left,
				rectOfEmptyField.left - parameters.getTokenShadowOffset());

		oaY = ObjectAnimator.ofInt(
				token,
				"y",
				token.getBounds().top,
				rectOfEmptyField.top - parameters.getTokenShadowOffset());

		System.out.println("start x animation from: " + token.getBounds().left + " to " + rectOfEmptyField.left);
		System.out.println("start y animation from: " + token.getBounds().top + " to " + rectOfEmptyField.top);
		animate(oaX, oaY, token);
	}

	/**
	 * Plays both axes together for one second. Only the X animator redraws the view, which is
	 * enough because the Y values change in the same frames.
	 */
	private void animate(ObjectAnimator oaX, ObjectAnimator oaY, final TokenDrawable token) {
		oaX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				BoardView.this.invalidate();
			}
		});

		oaX.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// On finish, the token is released and realigned through update, so any rounding
				// leftover from the animation is corrected.
				token.animationRunning = false;
				draggedToken = null;
				BoardView.this.update();
				BoardView.this.invalidate();
			}
		});

		animSetXY = new AnimatorSet();

		animSetXY.playTogether(oaX, oaY);
		animSetXY.setDuration(1000);
		animSetXY.start();
	}

	private void showEndDialog() {
		// The congratulations text replaces the default game-over text only when exactly one token
		// remains. The builder is shared, so every game sets its own title and message.
		if (1 == getTokenCount()) {
			dialog.setTitle(R.string.congratulations_title);
			if(gameStateHolder.getHelpUsed()) {
				dialog.setMessage(R.string.congratulations_content_with_help);
			} else {
				dialog.setMessage(R.string.congratulations_content_without_help);
			}
		} else {
			dialog.setTitle(R.string.game_over_title).setMessage(R.string.game_over_content);
		}

		dialog.show();
	}

	/**
	 * The game is over when a SimpleBoard copy of the State board has no move left.
	 */
	private boolean isGameOver() {
		Board currentBoard = gameStateHolder.getBoard();
		SimpleBoard simpleBoard = SimpleBoard.of(currentBoard);

		return !simpleBoard.anyMoveLeft();
	}

	/**
	 * The stone count in the State is updated only when the token-count view exists in the window.
	 */
	private void updateTokenCount(boolean animate) {
		Integer tokenCount = getTokenCount();

		TextView tvTokenCount = (TextView) getRootView().findViewById(R.id.token_count);
		if (tvTokenCount != null) {
			tvTokenCount.setText("" + tokenCount);
			gameStateHolder.setStoneCount(tokenCount);
		}
	}

    /**
     * Starts a fresh background search for the lowest reachable token count. The earlier pool is
     * shut down but finishes its search, which the new one waits on, and the earlier display task
     * is cancelled, so a stale result cannot overwrite the current count. The new task is stored
     * on the board, which lets the next search reuse its hashes as a starting point.
     */
    private void updateMinCount() {
        final Board currentBoard = gameStateHolder.getBoard();
        final Future<Tuple> currentOptimumCount = currentBoard.getOptimumCount();

        final Callable<Tuple> callable = new Callable<Tuple>() {
            @Override
            public Tuple call() throws Exception {
                // The worker blocks on the previous result and reuses its lowest-count hashes as
                // the search seed.
                return DfsSolver.getLowestStoneCount(SimpleBoard.of(currentBoard), currentOptimumCount.get().getHashesOfStatesWithLowestCount());
            }
        };

        final FutureTask<Tuple> task = new FutureTask<>(callable);

        if (futurePool != null) {
			futurePool.shutdown();
		}
		// A fresh pool per call. The earlier pool's shutdown still lets its queued search finish.
		futurePool = Executors.newFixedThreadPool(2);

        futurePool.execute(task);
        // Stored before the search ends, so the next updateMinCount or showHelp waits on this
        // task.
        currentBoard.setOptimumCount(task);

		TextView tvOptimalCount = (TextView) getRootView().findViewById(R.id.optimum_count);

		if (setMinTokenCountAsyncTask != null) {
			setMinTokenCountAsyncTask.cancel(true);
		}

		if (tvOptimalCount != null) {
			tvOptimalCount.setText("?");
		}

		invalidate();

		setMinTokenCountAsyncTask = new SetMinTokenCountAsyncTask(tvOptimalCount);
		setMinTokenCountAsyncTask.execute((Future<Tuple>) task);
	}

	public Integer getTokenCount() {
		Board board = gameStateHolder.getBoard();
		return board.getTokenCount();
	}

	public Future<Tuple> getOptimumCount() {
		Board board = gameStateHolder.getBoard();
		return board.getOptimumCount();
	}


	/**
	 * Undo counts as using help. It is ignored when every field holds a token, for example 16
	 * tokens on a 4×4 board.
	 */
	public void undoMove(Button undoButton) {

		gameStateHolder.setHelpUsed(true);

		if ((gameStateHolder.getBoard().getHeight() * gameStateHolder.getBoard().getWidth()) ==
				getTokenCount()) {
			return;
		}

		if (undoButton != null) {
			rotateButton(undoButton);
		}

		// History returns the earlier board, and the diff against the current model drives the
		// animation.
		Board oldBoard = this.historyRecorder.undoMove();

		animateUndo(oldBoard.getBoardDiff(model), oldBoard);
	}

	/**
	 * Plays the reverse of the given moves, then switches to the new board. Help is removed at the
	 * start so stale arrows are not drawn during the animation, and it is restored at the end if
	 * it was active.
	 */
	public void animateUndo(List<Move> moves, final Board newBoard) {
		final boolean helpCurrentlyUsed = this.helpActive;
		removeHelp();

		ArrayList<Animator> animators = new ArrayList<>();

		for (Move move : moves) {
			final Token token = move.getToken();
			final TokenDrawable tokenDrawable = tokens.get(token);

			// A move with a target slides its token from the target back to the source. A move
			// without one is a taken token that fades back in.
			if (move.getTo() != null) {
				FieldDrawable fromFieldDrawable = this.fieldMap.get(move.getFrom().getId());
				FieldDrawable toFieldDrawable = this.fieldMap.get(move.getTo().getId());

				// A missing field drawable aborts the whole undo before any animation starts, so
				// the model is not swapped either.
				if (fromFieldDrawable == null || toFieldDrawable == null) {
					return;
				}

				Rect fromRect = fromFieldDrawable.getBounds();
				Rect toRect = toFieldDrawable.getBounds();

				ObjectAnimator animatorX = ObjectAnimator.ofInt(
						tokenDrawable,
						"x",
						toRect.left,
						fromRect.left - parameters.getTokenShadowOffset());

				ObjectAnimator animatorY = ObjectAnimator.ofInt(
						tokenDrawable,
						"y",
						toRect.top,
						fromRect.top - parameters.getTokenShadowOffset());

				animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						BoardView.this.invalidate();
					}
				});

				animators.add(animatorX);
				animators.add(animatorY);
			} else {
				ObjectAnimator animator =
						ObjectAnimator.ofInt(tokenDrawable, "alpha", 0, 255);

				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						BoardView.this.invalidate();
					}
				});

				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						// Alpha is set to 0 before the token becomes visible again, so it does not
						// flash at full opacity.
						tokenDrawable.setAlpha(0);
						tokenDrawable.setVisible(true, false);
					}
				});

				animators.add(animator);
			}
		}

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				model = newBoard;
				gameStateHolder.setBoard(newBoard);
				// false keeps the token drawables, including the ones that were just faded back
				// in.
				initializeDrawables(false);
				if(helpCurrentlyUsed) showHelp();
				updateTokenCount(false);
				updateMinCount();
			}
		});

		animatorSet.playTogether(animators);
		animatorSet.setDuration(1000);
		animatorSet.start();
	}

	/**
	 * Slides tokens by the given moves and then loads the board through setModel. That gives it a
	 * new State and new token drawables, but it does not replace the History.
	 */
	public void animateShuffle(List<Move> moves, final Board shuffledBoard) {
		ArrayList<Animator> animators = new ArrayList<>();

		for (Move move : moves) {
			final Token token = move.getToken();
			final TokenDrawable tokenDrawable = tokens.get(token);

			if (move.getTo() != null) {
				FieldDrawable fromFieldDrawable = fieldMap.get(move.getFrom().getId());
				FieldDrawable toFieldDrawable = fieldMap.get(move.getTo().getId());

				if (fromFieldDrawable == null || toFieldDrawable == null) {
					return;
				}

				Rect fromRect = fromFieldDrawable.getBounds();
				Rect toRect = toFieldDrawable.getBounds();

				ObjectAnimator animatorX = ObjectAnimator.ofInt(
						tokenDrawable,
						"x",
						toRect.left,
						fromRect.left - parameters.getTokenShadowOffset());

				ObjectAnimator animatorY = ObjectAnimator.ofInt(
						tokenDrawable,
						"y",
						toRect.top,
						fromRect.top - parameters.getTokenShadowOffset());

				animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						BoardView.this.invalidate();
					}
				});

				animators.add(animatorX);
				animators.add(animatorY);

			}
		}

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setModel(shuffledBoard);
			}
		});
		animatorSet.playTogether(animators);
		animatorSet.setDuration(1000);
		animatorSet.start();
	}

	/**
	 * Restarting clears the help flag. Like undo, it is ignored on a full board.
	 */
	public void restartGame(Button restartButton) {
		gameStateHolder.setHelpUsed(false);

		if ((gameStateHolder.getBoard().getHeight() * gameStateHolder.getBoard().getWidth()) ==
				getTokenCount()) {
			return;
		}

		Board originBoard = this.historyRecorder.restartGame();

		if (restartButton != null) {
			rotateButton(restartButton);

			// With a button, the board switches only when the animation ends. The count shown here
			// is read from the State before that switch.
			animateUndo(originBoard.getBoardDiff(model), originBoard);

			TextView tvTokenCount = (TextView) getRootView().findViewById(R.id.token_count);
			Integer tokenCount = getTokenCount();
			tvTokenCount.setText("" + tokenCount);
			gameStateHolder.setStoneCount(tokenCount);

		} else {
			// Without a button (from the dialog), the original board is applied at once, without
			// animation.
			model = originBoard;
			gameStateHolder.setBoard(originBoard);
			initializeDrawables(false);
			updateTokenCount(false);
			updateMinCount();
		}
	}

	private void rotateButton(Button restartButton) {
		Context context = getContext();
		Animation rotateAnimation =
				AnimationUtils.loadAnimation(context, R.anim.clockwise_rotation);
		rotateAnimation.setRepeatCount(0);
		restartButton.startAnimation(rotateAnimation);
	}

	/**
	 * Draws one arrow per allowed move, each starting in the Calculate type. It classifies every
	 * arrow on a single background thread against the optimum search that is current when it is
	 * called.
	 */
	public void showHelp() {
		gameStateHolder.setHelpUsed(true);
		helpActive = true;

		if (showHelpPool != null) {
			// Interrupts any classification still running for an earlier position.
			showHelpPool.shutdownNow();
		}

		showHelpPool = Executors.newFixedThreadPool(1);

		Board currentBoard = gameStateHolder.getBoard();

		final SimpleBoard simpleBoard = SimpleBoard.of(currentBoard);

		final Future<Tuple> optimumCount = getOptimumCount();

		for (SimpleBoard.Move move : simpleBoard.adjustMovesForDisplay(simpleBoard.getAllowedMoves())) {

            Integer fromFieldIndex = currentBoard.getFromFieldIndex(move);
            Integer toFieldIndex = currentBoard.getToFieldIndex(move);

            ArrayList<Field> fields = currentBoard.getFields();

            final Field toField = fields.get(toFieldIndex);
            final Field fromField = fields.get(fromFieldIndex);

			final ArrowDrawable arrowDrawable = new ArrowDrawable(
                    fieldMap.get(fromField.getId()),
                    fieldMap.get(toField.getId()),
                    ArrowDrawable.Type.Calculate,
                    BoardSize.getSize(currentBoard.getWidth())
            );

			arrows.add(arrowDrawable);

			Runnable solver = new Runnable() {
				@Override
				public void run() {
					ArrowDrawable.Type type = ArrowDrawable.Type.Good;

					// A solution move is marked Good when the best reachable count is 1, and
					// GoodEnough when it is higher. Any other move is Bad.
					if (DfsSolver.isSolutionMove(move, simpleBoard, optimumCount)) {
						try {
							type = optimumCount.get().getLowestTokenCount() > 1 ?
									ArrowDrawable.Type.GoodEnough :
									ArrowDrawable.Type.Good;
						} catch (InterruptedException | ExecutionException e) {
							e.printStackTrace();
						}
					} else {
						type = ArrowDrawable.Type.Bad;
					}

					final ArrowDrawable.Type finalType = type;
					// The arrow type is changed on the UI thread through post, because the solver
					// runs on the pool thread.
					post(new Runnable() {
						@Override
						public void run() {
							arrowDrawable.setType(finalType);
							invalidate();
						}
					});
				}
			};

			showHelpPool.execute(solver);
		}

        invalidate();
	}

	/**
	 * Clears the arrows and stops any classification, so results for an old position are not
	 * applied to new arrows.
	 */
	public void removeHelp(){
		helpActive = false;
		arrows = new ArrayList<>();

		if (showHelpPool != null) {
			showHelpPool.shutdownNow();
		}

		invalidate();
	}

	/**
	 * Starts the history from the current model and points the State at the same board object.
	 * This must follow setModel, which replaces the State.
	 */
	public void createHistory() {
		historyRecorder = new History(model);
        gameStateHolder.setBoard(model);
	}

	/**
	 * Looks for one solution move in the background and shows it as a Good arrow. Nothing is drawn
	 * when the solver returns null.
	 */
	public void showHint() {
		gameStateHolder.setHelpUsed(true);

		AsyncTask<Future<Tuple>, Void, SimpleBoard.Move> asyncTask = new AsyncTask<Future<Tuple>, Void, SimpleBoard.Move>() {
			@Override
			protected SimpleBoard.Move doInBackground(Future<Tuple>... params) {
				Future<Tuple> optimumCount = params[0];
				SimpleBoard simpleBoard = SimpleBoard.of(gameStateHolder.getBoard());
				SimpleBoard.Move move = DfsSolver.getSingleSolutionMove(simpleBoard, optimumCount);
				return move == null ? null : simpleBoard.adjustMoveForDisplay(move);
			}

			@Override
			protected void onPostExecute(SimpleBoard.Move move) {
				if (move == null) return;

				Board board = gameStateHolder.getBoard();
                final ArrowDrawable arrowDrawable = new ArrowDrawable(
                        fieldMap.get(board.getFromField(move).getId()),
                        fieldMap.get(board.getToField(move).getId()),
                        ArrowDrawable.Type.Good,
                        BoardSize.getSize(board.getWidth())
                );

				arrows.add(arrowDrawable);

				post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				});
			}
		};

		asyncTask.execute(getOptimumCount());
	}

	public State getGameState() {
		return gameStateHolder;
	}

	public void setGameState(State gameStateHolder) {
		this.gameStateHolder = gameStateHolder;
	}

    /**
     * For each row, if the left edge field is empty, the first token among the inner fields moves
     * there. If the right edge field is empty, the nearest inner token moves there. At most one
     * token moves to each edge per row. For example, with width 5, row 0 has edges 0 and 4 and
     * inner fields 1 to 3. The model fields are changed directly, and each moved token slides on
     * screen.
     */
    private void moveAside(ArrayList<Field> fields, int width) {
        for (int i = 0; i < this.fields.size(); i += width) {
            int alignEnd = (i + width - 1);
            Field fieldAtLeftEdge = fields.get(i);
            if (!fieldAtLeftEdge.hasToken()) {
                for (int j = i + 1; j < alignEnd; j++) {
                    Field innerField = fields.get(j);
                    if (innerField.hasToken()) {
                        Token innerToken = innerField.getToken();
                        fieldAtLeftEdge.setToken(innerToken);
                        innerField.removeToken();
                        startAnimation(innerField, fieldAtLeftEdge, tokens.get(innerToken));
                        break;
                    }
                }
            }
            Field fieldAtRightEdge = fields.get(alignEnd);
            if (!fieldAtRightEdge.hasToken()) {
                for (int j = alignEnd - 1; j > i; j--) {
                    Field innerField = fields.get(j);
                    if (innerField.hasToken()) {
                        Token innerToken = innerField.getToken();
                        fieldAtRightEdge.setToken(innerToken);
                        innerField.removeToken();
                        startAnimation(innerField, fieldAtRightEdge, tokens.get(innerToken));
                        break;
                    }
                }
            }
        }
    }

	public Board getModel() {
		return model;
	}


    /**
     * Inside a pager, paging is switched off while the finger is down and back on when it lifts,
     * and the event is consumed. Outside a pager, the default handling applies.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();
        CustomViewPager cvp = this.findViewPager();
        if (cvp != null) {
            switch (act) {
                case MotionEvent.ACTION_DOWN:
                    cvp.setSwipeable(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    cvp.setSwipeable(false);
                    break;
                case MotionEvent.ACTION_UP:
                    cvp.setSwipeable(true);
                    break;
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    public CustomViewPager findViewPager() {
        // The pager, if any, sits three levels above this view.

        CustomViewPager cvp = null;

        ViewParent parent = this.getParent();
        if ( parent != null ) {
            ViewParent firstParent = parent.getParent();
            if ( firstParent != null ) {
                ViewParent secondParent = firstParent.getParent();
                if ( secondParent != null && secondParent instanceof CustomViewPager ) {
                    cvp = (CustomViewPager) secondParent;
                }
            }
        }
        return cvp;
    }

	/**
	 * Only sets the flag. Arrows are not drawn or removed until the next move, undo or showHelp
	 * call.
	 */
	public void setHelpActive(boolean helpActive) {
		this.helpActive = helpActive;
	}

}
