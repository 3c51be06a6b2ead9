/*
 * Plays a match replay on a scoreboard layout. The constructor picks one JSON object out of
 * receivedData and wraps it in a Match. onCreateView binds the views and posts a runnable that
 * sizes everything from the measured background image, fills the texts and starts the intro
 * animation. When the intro's scoreboard frame animation ends, doInningAnimationCycle advances the
 * Match one inning at a time, playing the away InningVO's actions and then the local one's through
 * doCurrentInningAction, which animates each action and starts the next only from its doOnFinish
 * runnable. Shared fields carry the visible state between actions (occupied bases, lit out LEDs,
 * balls, strikes, strike streak, speed factor), and stopAnimation, set by skip or onDestroyView,
 * halts the chain at its next check.
 */
package com.fennenex.core.challenges;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.core.challenges.result.InningVO;
import com.fennenex.core.challenges.result.ResultChallengesFragment;
import com.fennenex.data.Constant;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.views.ResizableImageView;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.DisplayUtils;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

/**
 * miInterfaz, used by finishMatch, is not declared here, so it comes from CommonFragment or one of
 * its ancestors.
 */
public class AnimacionPartidoFragment extends CommonFragment {

    /**
     * INTRODUCCION ANIMACION PARTIDO
     */
    private ImageView animacionMarcador,
                        teamLocalEscudo, teamVisitanteEscudo,
                        eliminadoLedMarcadorLeft, eliminadoLedMarcadorRight,
                        btnSkip, btnSpeed,
                        currentInning, firstBase, secondBase, thirdBase;
    private LinearLayout carrerasTitles, carrerasLocal, carrerasVisitante, eliminadoLedMarcadorContainer,
                        bottomBtnContainer;
    private ResizableImageView estructuraMarcador;
    private FrameLayout teamInfoContainer, carrerasContainer;
    private RelativeLayout marcadorTopContainer, playersContainer, teamLocalPlayer, teamVisitantePlayer,
                            carreraUpMarcadorContainer, marcadorBasesContainer, basesSmallContainer,
                            currentScoreContainer;
    private TextView teamLocalName, teamVisitanteName, teamLocalValue, teamVisitanteValue,
                        teamLocalScore, teamVisitanteScore, currentScore,
                        batingPitchingLeftText, batingPitchingRightText, skipText,
                        localShortTeamName, visitanteShortTeamName;
    private ImageView marcadorTopGrid, patternMarcadorBases;
    private View upArrowMarcadorTop, downArrowMarcadorTop, rootView;

    /**
     * Kept whole so finishMatch can pass the same data on to ResultChallengesFragment.
     */
    private JSONObject receivedData;
    /**
     * Built in the constructor and read by nearly every method here; it stays null when the
     * constructor receives null.
     */
    private Match jsonMatchHandler;
    /**
     * Only used for the 2% top margin of teamInfoContainer, measured without the status bar.
     */
    private int screenHeight;
    /**
     * Multiplier applied to most animation durations and delays: 1.5 is the slowest, 0.5 the
     * fastest. Each duration is computed when its animation is built, so a speed change affects
     * only animations created after the click.
     */
    private float matchAnimationsFactor;
    /**
     * Nine inning-number images, indexed by the local InningVO's getInningPosition, so that
     * position must lie in 0..8 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private int[] inningResources = { R.drawable.carrera_01_marcador, R.drawable.carrera_02_marcador, R.drawable.carrera_03_marcador,
                                        R.drawable.carrera_04_marcador, R.drawable.carrera_05_marcador, R.drawable.carrera_06_marcador,
                                        R.drawable.carrera_07_marcador, R.drawable.carrera_08_marcador, R.drawable.carrera_09_marcador };
    /**
     * Strike streak tracking: the player id of the last strike (-1 for none) and how many strikes
     * in a row that player has. Both are reset on a third strike and in cambioDeAtacante.
     */
    private int lastStrikePlayer = -1, lastStrikePlayerCount = 0;
    /**
     * Lit state of the left [0] and right [1] out LEDs; lightNextLed fills them left first, and
     * resetEliminatedLeds clears both.
     */
    private boolean[] eliminatedLeds = new boolean[2];
    /**
     * isFirstInning makes changePlayer skip the slide-out step until the first inning's players
     * are placed. The base flags mirror which base images are showing. cambioDeInning marks that
     * the next action is the first one of a new inning. stopAnimation halts the action chain.
     */
    private boolean isFirstInning, isFirstBaseAlreadyTaken, isSecondBaseAlreadyTaken, isThirdBaseAlreadyTaken,
                    cambioDeInning, stopAnimation;
    /**
     * bolas and strikes feed the "bolas-strikes" text in currentScore. For example, 2 balls and 1
     * strike show "2-1".
     */
    private int lastLocalPlayer, lastAwayPlayer, bolas, strikes;


    /**
     * Chooses the match object inside "datos": "sprint" if present, otherwise "datos" itself when
     * it holds "partido", otherwise "mi_partido".
     */
    public AnimacionPartidoFragment(JSONObject receivedData) {
        this.receivedData = receivedData;
        if (receivedData != null) {
            JSONObject obj = receivedData.optJSONObject("datos");

            // The first branch that matches wins, so data holding both "sprint" and "partido" is
            // read from "sprint".
            if (obj.optJSONObject("sprint") != null) {
                obj = receivedData.optJSONObject("datos").optJSONObject("sprint");
            }else if (obj.optJSONObject("partido") != null) {
                //dejamos obj apuntando al propio obj
            } else {
                obj = receivedData.optJSONObject("datos").optJSONObject("mi_partido");
            }

            // Match is only created when receivedData is non-null; every later method calls into
            // jsonMatchHandler without a null check.
            this.jsonMatchHandler = new Match(obj);
        }
    }

    /**
     * Binds views and starts the sizing pass. The intro animation does not start here; it starts
     * from the runnable posted by setInitialPositionAndSizes, once the layout has been measured.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, as the Fragment contract requires; the fragment
        // machinery adds the returned view to the container.
        this.rootView = inflater.inflate(R.layout.animacion_partido, container, false);

        // Asociar los ids a variables
        this.animacionMarcador = (ImageView)rootView.findViewById(R.id.animacionMarcador);
        this.teamInfoContainer = (FrameLayout)rootView.findViewById(R.id.teamInfoContainer);
        this.teamLocalName = (TextView)rootView.findViewById(R.id.teamLocalName);
        this.teamLocalValue = (TextView)rootView.findViewById(R.id.teamLocalValue);
        this.teamLocalScore = (TextView)rootView.findViewById(R.id.teamLocalScore);
        this.teamLocalEscudo = (ImageView)rootView.findViewById(R.id.teamLocalEscudo);
        this.teamVisitanteName = (TextView)rootView.findViewById(R.id.teamNameVisitante);
        this.teamVisitanteValue = (TextView)rootView.findViewById(R.id.teamVisitanteValue);
        this.teamVisitanteScore = (TextView)rootView.findViewById(R.id.teamVisitanteScore);
        this.teamVisitanteEscudo = (ImageView)rootView.findViewById(R.id.teamVisitanteEscudo);
        this.estructuraMarcador = (ResizableImageView)rootView.findViewById(R.id.estructuraMarcador);
        this.currentScore = (TextView)rootView.findViewById(R.id.currentScore);
        this.eliminadoLedMarcadorLeft = (ImageView)rootView.findViewById(R.id.eliminadoLedMarcadorLeft);
        this.eliminadoLedMarcadorRight = (ImageView)rootView.findViewById(R.id.eliminadoLedMarcadorRight);
        this.currentScoreContainer = (RelativeLayout) rootView.findViewById(R.id.currentScoreContainer);
        this.eliminadoLedMarcadorContainer = (LinearLayout)rootView.findViewById(R.id.eliminadoLedMarcadorContainer);
        this.carreraUpMarcadorContainer = (RelativeLayout)rootView.findViewById(R.id.carreraUpMarcadorContainer);
        this.marcadorTopContainer = (RelativeLayout)rootView.findViewById(R.id.marcadorTopContainer);
        this.marcadorTopGrid = (ImageView)rootView.findViewById(R.id.marcadorTopGrid);
        this.playersContainer = (RelativeLayout)rootView.findViewById(R.id.playersContainer);
        this.teamLocalPlayer = (RelativeLayout)rootView.findViewById(R.id.teamLocalPlayer);
        this.teamVisitantePlayer = (RelativeLayout)rootView.findViewById(R.id.teamVisitantePlayer);
        this.batingPitchingLeftText = (TextView)rootView.findViewById(R.id.batingPitchingLeftText);
        this.batingPitchingRightText = (TextView)rootView.findViewById(R.id.batingPitchingRightText);
        this.carrerasContainer = (FrameLayout)rootView.findViewById(R.id.carrerasContainer);
        this.bottomBtnContainer = (LinearLayout)rootView.findViewById(R.id.bottomBtnContainer);
        this.skipText = (TextView)rootView.findViewById(R.id.skipText);
        this.btnSpeed = (ImageView)rootView.findViewById(R.id.btnSpeed);
        this.btnSkip = (ImageView)rootView.findViewById(R.id.btnSkip);
        this.carrerasTitles = (LinearLayout)rootView.findViewById(R.id.carrerasTitles);
        this.carrerasLocal = (LinearLayout)rootView.findViewById(R.id.carrerasLocal);
        this.carrerasVisitante = (LinearLayout)rootView.findViewById(R.id.carrerasVisitante);
        // shortTeamName is looked up inside each row rather than in rootView because both
        // carrerasLocal and carrerasVisitante hold a view with that id; a rootView lookup would
        // return only the first.
        this.localShortTeamName = (TextView)carrerasLocal.findViewById(R.id.shortTeamName);
        this.visitanteShortTeamName = (TextView)carrerasVisitante.findViewById(R.id.shortTeamName);
        this.currentInning = (ImageView)rootView.findViewById(R.id.currentInning);
        this.upArrowMarcadorTop = rootView.findViewById(R.id.upArrowMarcadorTop);
        this.downArrowMarcadorTop = rootView.findViewById(R.id.downArrowMarcadorTop);
        this.marcadorBasesContainer = (RelativeLayout)rootView.findViewById(R.id.marcadorBasesContainer);
        this.basesSmallContainer = (RelativeLayout)rootView.findViewById(R.id.basesSmallContainer);
        this.patternMarcadorBases = (ImageView)rootView.findViewById(R.id.patternMarcadorBases);
        this.firstBase = (ImageView)rootView.findViewById(R.id.firstBase);
        this.secondBase = (ImageView)rootView.findViewById(R.id.secondBase);
        this.thirdBase = (ImageView)rootView.findViewById(R.id.thirdBase);

        // Animation config
        this.matchAnimationsFactor = 1.5f;  // Factor de ralentización/aceleración de las animaciones
        // While true, changePlayer slides players in without first sliding the old ones out. It is
        // cleared by the second changePlayer call of the first inning.
        this.isFirstInning = true;
        initTypefaces();
        // Read before the sizing runnable is posted, because that runnable uses it for the team
        // info top margin.
        this.screenHeight = DisplayUtils.getDisplayHeightWithoutStatusBar(getActivity());

        // The three calls run in this order. The colors and listeners apply at once, but the
        // sizes, the texts and the intro animation wait for the posted runnable.
        setInitialPositionAndSizes();
        setInitialColorsAndFranchise();
        attachListeners();
        return this.rootView;
    }

    /**
     * Loads the bold condensed font from the app assets and applies it to every text view bound in
     * onCreateView. It runs on each view creation.
     */
    private void initTypefaces() {
        Typeface robotoCondensed = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        this.teamLocalName.setTypeface(robotoCondensed);
        this.teamLocalValue.setTypeface(robotoCondensed);
        this.teamLocalScore.setTypeface(robotoCondensed);
        this.teamVisitanteName.setTypeface(robotoCondensed);
        this.teamVisitanteValue.setTypeface(robotoCondensed);
        this.teamVisitanteScore.setTypeface(robotoCondensed);
        this.currentScore.setTypeface(robotoCondensed);
        this.batingPitchingLeftText.setTypeface(robotoCondensed);
        this.batingPitchingRightText.setTypeface(robotoCondensed);
        this.skipText.setTypeface(robotoCondensed);
        this.localShortTeamName.setTypeface(robotoCondensed);
        this.visitanteShortTeamName.setTypeface(robotoCondensed);
    }

    /**
     * The layout is full of margins, relative to others views, so we should resize and move the views
     * to keep that margins
     */
    private void setInitialPositionAndSizes(){
        // Posted to rootView so the body runs after the first layout pass; before that,
        // estructuraMarcador.getWidth() and getHeight() return 0 and every size derived from them
        // would be 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // TODO check semantics here, those floating values are relative to the background
                int mainSideMargins = (int) (estructuraMarcador.getWidth() * 0.116);
                RelativeLayout.LayoutParams teamInfoContainerParams = (RelativeLayout.LayoutParams)teamInfoContainer.getLayoutParams();
                teamInfoContainerParams.height = (int)(estructuraMarcador.getHeight() * 0.22);
                // Vertical placement is expressed as a bottom margin, a fraction of the background
                // height. For example, a height of 1500 px gives a 730 px bottom margin and a 330
                // px container height.
                teamInfoContainerParams.setMargins(mainSideMargins, (int)(screenHeight * 0.02), mainSideMargins, (int)(estructuraMarcador.getHeight() * 0.487));
                RelativeLayout.LayoutParams marcadorTopContainerParams = (RelativeLayout.LayoutParams)marcadorTopContainer.getLayoutParams();
                marcadorTopContainerParams.height = (int)(estructuraMarcador.getHeight() * 0.1);
                marcadorTopContainerParams.setMargins(mainSideMargins, 0, mainSideMargins, (int)(estructuraMarcador.getHeight() * 0.725));
                marcadorTopContainer.setPadding((int)(mainSideMargins*0.08),(int)(mainSideMargins*0.04),(int)(mainSideMargins*0.08),0);
                marcadorTopContainer.setLayoutParams(marcadorTopContainerParams);
                RelativeLayout.LayoutParams marcadorTopGridParams = (RelativeLayout.LayoutParams)marcadorTopGrid.getLayoutParams();
                marcadorTopGridParams.width = (int)(estructuraMarcador.getWidth() * 0.82);
                marcadorTopGrid.setLayoutParams(marcadorTopGridParams);
                LinearLayout.LayoutParams teamLocalEscudoParams = (LinearLayout.LayoutParams)teamLocalEscudo.getLayoutParams();
                // A negative left margin of 40% of the shield's current width pulls the local
                // shield outward. The away shield gets the mirror margin on its right.
                teamLocalEscudoParams.setMargins(-(int)(teamLocalEscudo.getWidth()/2.5), 0, 0, 0);
                teamLocalEscudo.setLayoutParams(teamLocalEscudoParams);
                LinearLayout.LayoutParams teamVisitanteEscudoParams = (LinearLayout.LayoutParams)teamVisitanteEscudo.getLayoutParams();
                teamVisitanteEscudoParams.setMargins(0,0,-(int)(teamVisitanteEscudo.getWidth()/2.5), 0);
                teamVisitanteEscudo.setLayoutParams(teamVisitanteEscudoParams);
                // Text sizes are given in raw pixels so they scale with the measured background
                // instead of the device's sp setting. For example, a 1500 px high background gives
                // 150 px score text.
                teamLocalScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, estructuraMarcador.getHeight()*0.1f);
                teamVisitanteScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, estructuraMarcador.getHeight()*0.1f);
                RelativeLayout.LayoutParams teamLocalScoreParams = (RelativeLayout.LayoutParams)teamLocalScore.getLayoutParams();
                RelativeLayout.LayoutParams teamVisitanteScoreParams = (RelativeLayout.LayoutParams)teamVisitanteScore.getLayoutParams();
                teamLocalScoreParams.setMargins(0,-(int)(estructuraMarcador.getHeight()*0.04),(int)(estructuraMarcador.getWidth()*0.045),0);
                teamVisitanteScoreParams.setMargins(0,-(int)(estructuraMarcador.getHeight()*0.04),0,0);
                teamLocalScore.setLayoutParams(teamLocalScoreParams);
                teamVisitanteScore.setLayoutParams(teamVisitanteScoreParams);
                // The team value texts take the team colors here, while the batting bars in the
                // runs table get theirs in setInitialColorsAndFranchise.
                teamLocalValue.setTextColor(jsonMatchHandler.getColorLocalTeam());
                teamVisitanteValue.setTextColor(jsonMatchHandler.getColorAwayTeam());

                // Square LED size at 3.8% of the background width, for example 38 px for a 1000 px
                // width. The left and right LEDs get slightly different inner gaps.
                int eliminadoLedsSize = (int)(estructuraMarcador.getWidth() * 0.038);
                RelativeLayout.LayoutParams ledMarcadorLeftParams = (RelativeLayout.LayoutParams)eliminadoLedMarcadorLeft.getLayoutParams();
                RelativeLayout.LayoutParams ledMarcadorRightParams = (RelativeLayout.LayoutParams)eliminadoLedMarcadorRight.getLayoutParams();
                ledMarcadorLeftParams.width = eliminadoLedsSize;
                ledMarcadorLeftParams.height = eliminadoLedsSize;
                ledMarcadorRightParams.width = eliminadoLedsSize;
                ledMarcadorRightParams.height = eliminadoLedsSize;
                ledMarcadorLeftParams.setMargins(0,0,(int)(estructuraMarcador.getWidth() * 0.0045),0);
                ledMarcadorRightParams.setMargins((int)(estructuraMarcador.getWidth() * 0.005),0,0,0);
                eliminadoLedMarcadorLeft.setLayoutParams(ledMarcadorLeftParams);
                eliminadoLedMarcadorRight.setLayoutParams(ledMarcadorRightParams);
                LinearLayout.LayoutParams carreraUpMarcadorContainerParams = (LinearLayout.LayoutParams)carreraUpMarcadorContainer.getLayoutParams();
                carreraUpMarcadorContainerParams.height = (int)(estructuraMarcador.getHeight() * 0.049);
                carreraUpMarcadorContainer.setLayoutParams(carreraUpMarcadorContainerParams);
                LinearLayout.LayoutParams currentScoreContainerParams = (LinearLayout.LayoutParams)currentScoreContainer.getLayoutParams();
                currentScoreContainerParams.height = (int)(estructuraMarcador.getHeight() * 0.036);
                currentScoreContainer.setLayoutParams(currentScoreContainerParams);
                // The cast to int truncates the size. For example, 1500 * 0.030 gives 45 px.
                currentScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(estructuraMarcador.getHeight() * 0.030));
                RelativeLayout.LayoutParams currentScoreParams = (RelativeLayout.LayoutParams)currentScore.getLayoutParams();
                currentScore.setLayoutParams(currentScoreParams);
                // A negative top padding lifts the ball-strike text inside its short container.
                currentScore.setPadding(0,-(int)(estructuraMarcador.getHeight() * 0.012) ,0,0);
                // Starts the count at zero before the intro fades currentScore in;
                // cambioDeAtacante writes the same text at every side change.
                currentScore.setText("0-0");
                LinearLayout.LayoutParams eliminadoLedMarcadorContainerParams = (LinearLayout.LayoutParams)eliminadoLedMarcadorContainer.getLayoutParams();
                eliminadoLedMarcadorContainerParams.height = (int)(estructuraMarcador.getHeight() * 0.05);
                eliminadoLedMarcadorContainer.setLayoutParams(eliminadoLedMarcadorContainerParams);
                eliminadoLedMarcadorContainer.setPadding(0,(int)(estructuraMarcador.getHeight() * 0.005),0,0);
                RelativeLayout.LayoutParams playersContainerParams = (RelativeLayout.LayoutParams)playersContainer.getLayoutParams();
                playersContainerParams.height = (int)(estructuraMarcador.getHeight() * 0.15);
                playersContainerParams.setMargins((int)(mainSideMargins * 1.12),0,(int)(mainSideMargins * 1.12),(int)(estructuraMarcador.getHeight() * 0.335));
                playersContainer.setLayoutParams(playersContainerParams);
                playersContainer.setPadding(0, (int)(estructuraMarcador.getHeight() * 0.028), 0, (int)(estructuraMarcador.getHeight() * 0.008));
                RelativeLayout.LayoutParams teamLocalPlayerParams = (RelativeLayout.LayoutParams)teamLocalPlayer.getLayoutParams();
                RelativeLayout.LayoutParams teamVisitantePlayerParams = (RelativeLayout.LayoutParams)teamVisitantePlayer.getLayoutParams();
                teamLocalPlayerParams.setMargins(-(int)(mainSideMargins * 0.5), 0, 0, 0);
                teamVisitantePlayerParams.setMargins(0,0,-(int)(mainSideMargins * 0.5),0);
                teamLocalPlayer.setLayoutParams(teamLocalPlayerParams);
                teamVisitantePlayer.setLayoutParams(teamVisitantePlayerParams);
                RelativeLayout.LayoutParams carrerasContainerParams = (RelativeLayout.LayoutParams)carrerasContainer.getLayoutParams();
                carrerasContainerParams.height = (int)(estructuraMarcador.getHeight() * 0.12);
                carrerasContainerParams.setMargins((int)(mainSideMargins * 1.05), 0, (int)(mainSideMargins * 1.05), (int)(estructuraMarcador.getHeight() * 0.215));
                carrerasContainer.setLayoutParams(carrerasContainerParams);
                carrerasContainer.setPadding(0, (int)(estructuraMarcador.getHeight() * 0.014), 0, (int)(estructuraMarcador.getHeight() * 0.008));
                RelativeLayout.LayoutParams bottomBtnContainerParams = (RelativeLayout.LayoutParams)bottomBtnContainer.getLayoutParams();
                bottomBtnContainerParams.height = (int)(estructuraMarcador.getHeight() * 0.21);
                bottomBtnContainerParams.setMargins(mainSideMargins, 0, mainSideMargins, 0);
                bottomBtnContainer.setLayoutParams(bottomBtnContainerParams);

                RelativeLayout.LayoutParams marcadorBasesGridParams = (RelativeLayout.LayoutParams)patternMarcadorBases.getLayoutParams();
                marcadorBasesGridParams.width = (int)(estructuraMarcador.getWidth() * 0.26);
                marcadorBasesGridParams.height = (int)(estructuraMarcador.getWidth() * 0.26);
                // The margin is 5% of 30.7% of the width. For example, 1000 px gives (int)(307 *
                // 0.05) = 15 px on each side of the bases grid.
                int gridBasesMargin = ((int)((estructuraMarcador.getWidth() * 0.307) * 0.05));
                marcadorBasesGridParams.setMargins(gridBasesMargin, gridBasesMargin, gridBasesMargin, gridBasesMargin);
                patternMarcadorBases.setLayoutParams(marcadorBasesGridParams);

                RelativeLayout.LayoutParams marcadorBasesContainerParams = (RelativeLayout.LayoutParams)marcadorBasesContainer.getLayoutParams();
                int basesLeftMargin = (int)(estructuraMarcador.getWidth() * 0.0085);
                int basesBottomMargin = (int)(estructuraMarcador.getHeight() * 0.373);
                marcadorBasesContainerParams.setMargins(basesLeftMargin, 0, 0, basesBottomMargin);
                marcadorBasesContainer.setLayoutParams(marcadorBasesContainerParams);

                RelativeLayout.LayoutParams firstBaseParams = (RelativeLayout.LayoutParams) firstBase.getLayoutParams();
                RelativeLayout.LayoutParams secondBaseParams = (RelativeLayout.LayoutParams) secondBase.getLayoutParams();
                RelativeLayout.LayoutParams thirdBaseParams = (RelativeLayout.LayoutParams) thirdBase.getLayoutParams();
                // Each base image is a square of 9% of the background width, for example 90 px.
                // The margins below offset each base by 40% of that size, 36 px.
                int baseSize = (int)(estructuraMarcador.getWidth() * 0.09);
                thirdBaseParams.width = baseSize;
                secondBaseParams.width = baseSize;
                firstBaseParams.width = baseSize;
                thirdBaseParams.height = baseSize;
                secondBaseParams.height = baseSize;
                firstBaseParams.height = baseSize;

                RelativeLayout.LayoutParams basesSmallContainerParams = (RelativeLayout.LayoutParams)basesSmallContainer.getLayoutParams();
                // Reads patternMarcadorBases' width from the layout pass that just ran; the 26%
                // width set above only takes effect after the next layout.
                basesSmallContainerParams.width = (int)(patternMarcadorBases.getWidth() * 0.28f);
                basesSmallContainer.setLayoutParams(basesSmallContainerParams);

                firstBaseParams.setMargins(0, 0, (int)(baseSize * 0.4), 0);
                secondBaseParams.setMargins(0, (int)(baseSize * 0.4), 0, 0);
                thirdBaseParams.setMargins((int)(baseSize * 0.4), 0, 0, 0);
                firstBase.setLayoutParams(firstBaseParams);
                secondBase.setLayoutParams(secondBaseParams);
                thirdBase.setLayoutParams(thirdBaseParams);

                // Called last, from inside the posted runnable, because setInitialTexts sizes the
                // runs table text from the measured background and then starts the animation.
                setInitialTexts();
            }
        });
    }

    /**
     * Runs synchronously in onCreateView, so it only uses colors from jsonMatchHandler and views
     * found by id, with no measured sizes.
     */
    private void setInitialColorsAndFranchise() {
        View localBateContainer = this.carrerasLocal.findViewById(R.id.bateContainer);
        View visitanteBateContainer = this.carrerasVisitante.findViewById(R.id.bateContainer);

        // Each row's bateContainer takes its team's color; the lookup is done inside each row
        // because both rows share the id.
        localBateContainer.setBackgroundColor(jsonMatchHandler.getColorLocalTeam());
        visitanteBateContainer.setBackgroundColor(jsonMatchHandler.getColorAwayTeam());
    }

    /**
     * Fills the names, values and acronyms from the Match, sizes the runs table cells, and ends by
     * starting the intro animation.
     */
    private void setInitialTexts() {
        this.teamLocalName.setText(jsonMatchHandler.getLocalTeam().getNombreEquipo());
        this.teamVisitanteName.setText(jsonMatchHandler.getAwayTeam().getNombreEquipo());
        this.teamVisitanteValue.setText(jsonMatchHandler.getAwayTeam().getValue() + "");
        this.teamLocalValue.setText(jsonMatchHandler.getLocalTeam().getValue() + "");
        // The acronym is resolved from the team's franchise id through the Match.
        this.localShortTeamName.setText(jsonMatchHandler.getAcronimTeam(jsonMatchHandler.getLocalTeam().getIdFranquicia()));
        this.visitanteShortTeamName.setText(jsonMatchHandler.getAcronimTeam(jsonMatchHandler.getAwayTeam().getIdFranquicia()));

        // Initial labels put the away team as batting on the right and the local team as pitching
        // on the left, the same texts updateBattingAndPitchingTexts writes for an away half.
        this.batingPitchingRightText.setText(Lang.get("partido", "bateando") + " ");
        this.batingPitchingLeftText.setText(" " + Lang.get("partido", "lanzando"));

        // Walks the local row's cells, and for each index takes the same position in the titles
        // row and the away row. Those rows need at least as many children, and every child must be
        // a ViewGroup.
        for(int i = 0; i < carrerasLocal.getChildCount(); i++){
            View titleChild = carrerasTitles.getChildAt(i);
            View child = carrerasLocal.getChildAt(i);
            View childVisitante = carrerasVisitante.getChildAt(i);
            View subChild = ((ViewGroup)child).getChildAt(0);
            View subChildVisitante = ((ViewGroup)childVisitante).getChildAt(0);
            View subChildTitle = ((ViewGroup)titleChild).getChildAt(0);
            // Only the local cell's first child is type-checked; the title and away cells at the
            // same index are cast to TextView on that basis alone. Titles get 2.7% of the
            // background height as text size, team cells 3.3%.
            if(subChild instanceof TextView){
                ((TextView)subChildTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, estructuraMarcador.getHeight() * 0.027f);
                RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)subChildTitle.getLayoutParams();
                textParams.setMargins((int)(estructuraMarcador.getWidth() * 0.011), -(int)(estructuraMarcador.getHeight() * 0.007), 0, 0);
                subChildTitle.setLayoutParams(textParams);
                ((TextView)subChild).setTextSize(TypedValue.COMPLEX_UNIT_PX, estructuraMarcador.getHeight() * 0.033f);
                RelativeLayout.LayoutParams textParams1 = (RelativeLayout.LayoutParams)subChild.getLayoutParams();
                textParams1.setMargins((int)(estructuraMarcador.getWidth() * 0.011), -(int)(estructuraMarcador.getHeight() * 0.007), 0, 0);
                subChild.setLayoutParams(textParams1);
                ((TextView)subChildVisitante).setTextSize(TypedValue.COMPLEX_UNIT_PX, estructuraMarcador.getHeight() * 0.033f);
                RelativeLayout.LayoutParams textParams2 = (RelativeLayout.LayoutParams)subChildVisitante.getLayoutParams();
                textParams2.setMargins((int)(estructuraMarcador.getWidth() * 0.011), -(int)(estructuraMarcador.getHeight() * 0.007), 0, 0);
                subChildVisitante.setLayoutParams(textParams2);
            }
        }
        // The intro starts only after the texts are set, so the fade-ins reveal final values.
        startAnimation();
    }

    /**
     * The speed button cycles 1.5, 0.75, 0.5 and back to 1.5, changing the icon with each step.
     * Skip ends the match immediately.
     */
    private void attachListeners() {
        this.btnSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exact float comparison works because matchAnimationsFactor is only ever assigned
                // these three literals. Any other value would make every click a no-op.
                if(matchAnimationsFactor == 1.5f){
                    matchAnimationsFactor = 0.75f;
                    btnSpeed.setImageResource(R.drawable.btn_velocidad_2);
                } else if (matchAnimationsFactor == 0.75f){
                    matchAnimationsFactor = 0.5f;
                    btnSpeed.setImageResource(R.drawable.btn_velocidad_3);
                } else if( matchAnimationsFactor == 0.5f){
                    matchAnimationsFactor = 1.5f;
                    btnSpeed.setImageResource(R.drawable.btn_velocidad_1);
                }
            }
        });

        // Skip goes straight to finishMatch, which sets stopAnimation so pending callbacks do not
        // continue the replay.
        this.btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMatch();
            }
        });
    }

    /**
     * Loads both shields and then plays one chained intro: shields slide in, then names, then
     * scores, then the arrow, count, values and batting labels. The chain's listener starts the
     * scoreboard frame animation.
     */
    private void startAnimation(){ // Intro animation with team values and icons

        // Shields are fetched by franchise id into the ImageViews before the slide-in that reveals
        // them.
        Functions.setShieldTeam(jsonMatchHandler.getLocalTeam().getIdFranquicia(), this.teamLocalEscudo, getActivity(), null);
        Functions.setShieldTeam(jsonMatchHandler.getAwayTeam().getIdFranquicia(), this.teamVisitanteEscudo, getActivity(), null);

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

        SimpleAnimation anim = new SimpleAnimation();
        // Durations scale with matchAnimationsFactor. For example, at 1.5 the 250 ms steps take
        // 375 ms and the 1000 ms steps take 1500 ms. The shields' chain has a general start delay
        // of 500 ms.
        anim.newAnimation(this.teamLocalEscudo, "translationX", -100, 0).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*250)).setStartDelayGeneral(500).setInterpolator(accelerateDecelerateInterpolator)
                .addAnimation("alpha", 0, 1).setDuration((int)(matchAnimationsFactor*250)).playWithLast()
            .newAnimation(this.teamVisitanteEscudo, "translationX", 100, 0).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*250)).setInterpolator(accelerateDecelerateInterpolator).playWithLast()
                .addAnimation("alpha", 0, 1).setDuration((int)(matchAnimationsFactor*250)).playWithLast()
            .newAnimation(this.teamLocalName, "alpha", 0, 1).setDuration((int)(matchAnimationsFactor*250)).setInterpolator(decelerateInterpolator).playAfterLast()
                .addAnimation("translationY", -100, 0).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*250)).setInterpolator(decelerateInterpolator).playWithLast()
            .newAnimation(this.teamVisitanteName, "alpha", 0, 1).setDuration((int)(matchAnimationsFactor*250)).setInterpolator(decelerateInterpolator).playWithLast()
                .addAnimation("translationY", -100, 0).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*250)).setInterpolator(decelerateInterpolator).playWithLast()
            .newAnimation(this.teamLocalScore, "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*1000)).setInterpolator(decelerateInterpolator).playAfterLast()
            .newAnimation(this.teamVisitanteScore, "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*1000)).setInterpolator(decelerateInterpolator).playWithLast()
            .newAnimation(this.upArrowMarcadorTop, "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*1000)).setInterpolator(decelerateInterpolator).playAfterLast()
            .newAnimation(this.currentScore, "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE).setStartDelay(300)
                .setDuration((int)(matchAnimationsFactor*1000)).setInterpolator(decelerateInterpolator).playWithLast()
            .newAnimation(this.teamLocalValue, "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*1000)).setInterpolator(decelerateInterpolator).playWithLast()
            .newAnimation(this.teamVisitanteValue, "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*1000)).setInterpolator(decelerateInterpolator).playWithLast()
            .newAnimation(this.batingPitchingLeftText, "translationY", 100, 0).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*500)).setInterpolator(decelerateInterpolator).playWithLast()
                .addAnimation("alpha", 0, 1).setDuration((int)(matchAnimationsFactor*500)).setInterpolator(decelerateInterpolator).playWithLast()
            .newAnimation(this.batingPitchingRightText, "translationY", 100, 0).setVisibilityInitial(View.INVISIBLE)
                .setDuration((int)(matchAnimationsFactor*500)).setInterpolator(decelerateInterpolator).playWithLast()
                .addAnimation("alpha", 0, 1).setDuration((int)(matchAnimationsFactor*500)).setInterpolator(decelerateInterpolator).playWithLast()
            .addListener(new Runnable() {
                @Override
                public void run() {
                    // The frame animation used here is the background animacionMarcador has from
                    // the layout; later actions replace that background with other drawables.
                    animacionMarcador.setVisibility(View.VISIBLE);
                    AnimationDrawable animMarcador = ((AnimationDrawable)animacionMarcador.getBackground());
                    // One-shot so the frames play once and stop on the last one instead of
                    // looping.
                    animMarcador.setOneShot(true);

                    animMarcador.start();

                    // The wait is estimated as frames times 50 ms times the speed factor. For
                    // example, 20 frames at 1.5 gives 1500 ms, after which the overlay is hidden
                    // and the first inning begins.
                    animacionMarcador.postDelayed(new Runnable() { // Terminada la animación del marcador comenzamos con todo el proceso

                        @Override
                        public void run() {
                            animacionMarcador.setVisibility(View.INVISIBLE);
                            doInningAnimationCycle();
                        }
                    }, (int)(animMarcador.getNumberOfFrames()*50*matchAnimationsFactor)); // TODO esos 50 deberían ser el duration del frame

                }
            }, false).start();
    }

    /*
        MAIN CYCLE: Comenzado desde el final de la animación de introducción, pasando de un inning a otro cada
        vez que se acaban, reproduciendo todas las animacions correspondientes.
     */

    private void doInningAnimationCycle(){ // Una vez se acaba un inning, se reproduce el siguiente
        // Advances the Match first. The current innings read below then refer to the new inning,
        // or are null once the innings run out.
        jsonMatchHandler.moveToNextInning();

        // Tells doCurrentInningAction that the next action opens an inning, so it places both
        // players instead of running the action switch.
        cambioDeInning = true;
        final InningVO currentAwayInning = jsonMatchHandler.getCurrentInningAway();
        final InningVO currentLocalInning = jsonMatchHandler.getCurrentInningLocal();

        // A null away inning is treated as the end of the match. An inning with an away part but
        // no local part is not checked here.
        if(currentAwayInning != null){
            if(!stopAnimation){
                // Writes "0" into both teams' cells for this inning so updateRuns can later
                // increment them with parseInt.
                initRunsForThisInning(jsonMatchHandler.getCurrentInningNumber());
                // Clears bases, LEDs, counts and strike streaks left over from the previous
                // inning.
                cambioDeAtacante();

                playInningNumberAnimation(currentAwayInning, currentLocalInning);
            }
        } else if(!stopAnimation){
            // Reached when innings run out. It is skipped after skip or destroy, because
            // finishMatch has already run or the views are gone.
            finishMatch();
        }
    }

    /**
     * Shows the inning number image, fading it in while scaling it from 5x down to 1x. The
     * inning's actions start from the animation's listener.
     */
    private void playInningNumberAnimation(final InningVO currentAwayInning, final InningVO currentLocalInning) {
        Log.d("MATCHANIMATION", "Animacion de nuevo inning!");

        // The image index comes from the local inning's position, not from the inning number. For
        // example, position 0 selects the first image.
        currentInning.setImageResource(inningResources[jsonMatchHandler.getCurrentInningLocal().getInningPosition()]);

        SimpleAnimation inningAnim = new SimpleAnimation();
        // Both parts last 300 ms times the factor, for example 450 ms at 1.5.
        inningAnim.newAnimation(currentInning, "alpha", 0, 1)
                .setDuration((int)(matchAnimationsFactor*300)).setInterpolator(new DecelerateInterpolator()).playAfterLast()
                .addAnimation("scaleXY", 5, 1).setDuration((int)(matchAnimationsFactor*300)).setInterpolator(new DecelerateInterpolator()).playWithLast()
                .addListener(new Runnable() {
            @Override
            public void run() {
                // Checked again here because skip may have been pressed while the inning number
                // was animating.
                if(!stopAnimation){
                    playCurrentInningAnimations(currentAwayInning, currentLocalInning);
                }
            }
        }, false).start();
    }

    /**
     * Moves both innings onto their first action before any action runs. The local inning is
     * advanced now so that it starts at its first action when the away half finishes.
     */
    private void playCurrentInningAnimations(InningVO awayInning, InningVO localInning) {
        awayInning.moveToNextAction();
        localInning.moveToNextAction();

        // The away team bats first; the local inning is started from doOnFinish once the away
        // actions run out.
        doCurrentInningAction(awayInning);
    }

    /**
     * Runs the inning's current action and hands doOnFinish to whatever animation or delay it
     * starts. doOnFinish advances the inning and either recurses, switches to the local half, or
     * starts the next inning.
     */
    private void doCurrentInningAction(final InningVO inning) {
        if(!stopAnimation){
            // Read once up front, because the cambioDeInning branch advances the inning before
            // these values are used.
            final int actionType = inning.getCurrentActionType();
            final int newPlayer = inning.getCurrentActionPlayer();
            String teamPlaying, teamNotPlaying;

            // The inning's own side bats; the other side pitches. These labels choose which player
            // view changePlayer animates.
            if(!inning.isLocal()){
                teamPlaying = "visitante";
                teamNotPlaying = "local";
                updateBattingAndPitchingTexts("visitante");
            } else {
                teamPlaying = "local";
                teamNotPlaying = "visitante";
                updateBattingAndPitchingTexts("local");
            }

            // Each action must reach this runnable exactly once for the replay to continue. A type
            // of -1 after advancing means the half has no more actions.
            final Runnable doOnFinish = new Runnable() { // This runnable will be run when an action have finished, then move to the next action
                @Override
                public void run() {
                    inning.moveToNextAction();
                    // For example, after a Hit whose next action is a Bola, the same inning
                    // recurses. After its last action, the type becomes -1.
                    if(inning.getCurrentActionType() != -1){
                        doCurrentInningAction(inning);
                    } else {
                        // When the away half ends, the side is reset and the local inning, already
                        // on its first action, starts. When the local half ends, the next inning
                        // starts.
                        if(!inning.isLocal()){
                            cambioDeAtacante();
                            doCurrentInningAction(jsonMatchHandler.getCurrentInningLocal());
                        } else {
                            doInningAnimationCycle();
                        }
                    }
                }
            };

            // The opening of an inning uses two actions: the current player goes to the batting
            // side and the next action's player to the pitching side. doOnFinish then advances
            // past both.
            if(cambioDeInning){
                // Read before moving, since it belongs to the action this branch consumes with
                // moveToNextAction.
                int playerFromNextAction = inning.getPlayerFromNextAction();
                inning.moveToNextAction();

                // No continuation on the batter. Only the pitcher's changePlayer carries
                // doOnFinish, so the replay resumes when that slide finishes.
                changePlayer(teamPlaying, newPlayer, null, false);
                // Passing true ends the first-inning mode once these two players have been placed,
                // so later changes slide the old player out first.
                changePlayer(teamNotPlaying, playerFromNextAction, doOnFinish, true);
                cambioDeInning = false;

            } else {
                // Draw always the bases we have
                final int basesTakenBeforeUpdate = drawBases(inning);

                // drawBases runs before the switch for every non-opening action and returns how
                // many bases were occupied before this action. Flyout uses that count. An action
                // type with no matching case runs nothing and never reaches doOnFinish, so the
                // replay stops there.
                switch (actionType){
                    // A pitcher change swaps the player of the side not batting; the count and
                    // bases are left as they are.
                    case Constant.K_PARTIDO_ACCION_CAMBIO_PITCHER: { // Cambio pitcher
                        Log.d("MATCHANIMATION", "Cambio pitcher");
                        changePlayer(teamNotPlaying, newPlayer, doOnFinish,false);
                        break;
                    }
                    case Constant.K_PARTIDO_ACCION_HOMERUN: { // Homerun
                        Log.d("MATCHANIMATION", "HomeRun");

                        // The background is set before getBackground is cast, so the
                        // AnimationDrawable belongs to the homerun animation rather than a
                        // previous one.
                        animacionMarcador.setBackgroundResource(R.drawable.animacion_homerun_partido);
                        AnimationDrawable animMarcador = ((AnimationDrawable)animacionMarcador.getBackground());
                        animacionMarcador.setVisibility(View.VISIBLE);
                        animMarcador.setOneShot(true);

                        animMarcador.start();

                        // The wait is frames times 50 ms without the speed factor, so this step
                        // lasts the same at every speed setting.
                        animacionMarcador.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animacionMarcador.setVisibility(View.INVISIBLE);
                                doOnFinish.run();
                            }
                        }, (int)(animMarcador.getNumberOfFrames()*50));

                        break;
                    }
                    case Constant.K_PARTIDO_ACCION_TRIPLE: { // Triple
                        Log.d("MATCHANIMATION", "Triple");

                        // Triple and Doble show a static drawable instead of a frame animation,
                        // for a fixed 1500 ms times the factor. For example, that is 2250 ms at
                        // 1.5 and 750 ms at 0.5.
                        animacionMarcador.setVisibility(View.VISIBLE);
                        animacionMarcador.setBackgroundResource(R.drawable.triple);

                        animacionMarcador.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animacionMarcador.setVisibility(View.INVISIBLE);
                                doOnFinish.run();
                            }
                        }, (int)(1500*matchAnimationsFactor));

                        break;
                    }
                    case Constant.K_PARTIDO_ACCION_DOBLE: { // Doble
                        Log.d("MATCHANIMATION", "Doble");

                        animacionMarcador.setVisibility(View.VISIBLE);
                        animacionMarcador.setBackgroundResource(R.drawable.doble);


                        animacionMarcador.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animacionMarcador.setVisibility(View.INVISIBLE);
                                doOnFinish.run();
                            }
                        }, (int)(1500*matchAnimationsFactor));

                        break;
                    }
                    case Constant.K_PARTIDO_ACCION_HIT: { // Hit
                        Log.d("MATCHANIMATION", "Hit");

                        animacionMarcador.setBackgroundResource(R.drawable.animacion_hit_partido);
                        AnimationDrawable animMarcador = ((AnimationDrawable)animacionMarcador.getBackground());
                        animacionMarcador.setVisibility(View.VISIBLE);
                        animMarcador.setOneShot(true);

                        animMarcador.start();

                        // The hit count is incremented for the batting side as soon as the
                        // animation starts, not when it ends.
                        updateHits(teamPlaying);

                        animacionMarcador.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animacionMarcador.setVisibility(View.INVISIBLE);
                                doOnFinish.run();
                            }
                        }, (int)(animMarcador.getNumberOfFrames()*50));

                        break;
                    }
                    // Balls are counted here and only cleared by a hitter change or
                    // cambioDeAtacante. updateBolasAndStrikes runs doOnFinish when its pulse
                    // finishes.
                    case Constant.K_PARTIDO_ACCION_BOLA: { // Bola
                        Log.d("MATCHANIMATION", "Bola");
                        bolas++;
                        updateBolasAndStrikes(true, doOnFinish);

                        break;
                    }
                    // Tracks consecutive strikes for the action's player. The third one in a row
                    // counts as an out, and a strike by a different player starts a new streak at
                    // 1.
                    case Constant.K_PARTIDO_ACCION_STRIKE: { // Strike
                        Log.d("MATCHANIMATION", "Strike");

                        // Trace for player 7: first strike sets the count to 1, second makes it 2,
                        // third finds the count at 2 or more and records the out.
                        if(lastStrikePlayer == newPlayer){
                            if(lastStrikePlayerCount >= 2){
                                // With both LEDs already lit, this out changes the side instead of
                                // lighting a third LED.
                                if(eliminatedLeds[1] == true){ // Si ya estaban encendidos los dos leds...
                                    cambioDeAtacante();
                                } else {
                                    lightNextLed();
                                }

                                // The streak is cleared after the out so the same player's next
                                // strike starts from 1 again.
                                lastStrikePlayerCount = 0;
                                lastStrikePlayer = -1;
                            } else {
                                lastStrikePlayerCount++;
                            }
                        } else {
                            lastStrikePlayerCount = 1;
                            lastStrikePlayer = newPlayer;
                        }
                        // The displayed strike count rises on every strike, including the third,
                        // after the side-change reset above.
                        strikes++;
                        updateBolasAndStrikes(true, doOnFinish);

                        break;
                    }
                    // Shows the out image for 1500 ms times the factor, then applies outs using
                    // the base count from before this action's drawBases.
                    case Constant.K_PARTIDO_ACCION_FLYOUT: { // Flyout
                        Log.d("MATCHANIMATION", "Flyout");

                        animacionMarcador.setVisibility(View.VISIBLE);
                        animacionMarcador.setBackgroundResource(R.drawable.out);

                        animacionMarcador.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animacionMarcador.setVisibility(View.INVISIBLE);

                                // With fewer than two bases taken and the right LED off, LEDs are
                                // lit: one when no base was taken, two when exactly one was. Two
                                // or more bases, or both LEDs lit, change the side instead.
                                if(basesTakenBeforeUpdate < 2 && !eliminatedLeds[1]){
                                    if(basesTakenBeforeUpdate == 1){
                                        lightNextLed();
                                    }
                                    lightNextLed();
                                } else {
                                    cambioDeAtacante();
                                }

                                doOnFinish.run();
                            }
                        }, (int)(1500*matchAnimationsFactor));
                        break;
                    }
                    // Clears the count without animation; the null continuation means
                    // updateBolasAndStrikes runs nothing more. The replay resumes when the new
                    // batter has slid in.
                    case Constant.K_PARTIDO_ACCION_CAMBIO_HITTER: { // Cambio bateador
                        Log.d("MATCHANIMATION", "Cambio hitter");

                        bolas = 0;
                        strikes = 0;
                        updateBolasAndStrikes(false, null);

                        changePlayer(teamPlaying, newPlayer, doOnFinish, false);

                        break;
                    }
                    // A run plays its own animation unless the previous action was a homerun, in
                    // which case it reuses nothing and continues at once with a delay of 0.
                    case Constant.K_PARTIDO_ACCION_RUN: { // Carrera
                        Log.d("MATCHANIMATION", "Run");
                        int callbackDelay;

                        if(!isHomeRunPreviousAction(inning)) {
                            animacionMarcador.setBackgroundResource(R.drawable.animacion_run_partido);
                            AnimationDrawable animMarcador = ((AnimationDrawable)animacionMarcador.getBackground());
                            animacionMarcador.setVisibility(View.VISIBLE);
                            animMarcador.setOneShot(true);

                            animMarcador.start();
                            // For example, 12 frames give a 600 ms wait, unaffected by the speed
                            // factor.
                            callbackDelay = (int)(animMarcador.getNumberOfFrames()*50);
                        } else {
                            callbackDelay = 0;
                        }

                        // The run is added to the current inning's cell, the team's total and the
                        // big score, all for the batting side.
                        updateRuns(jsonMatchHandler.getCurrentInningNumber(), teamPlaying);

                        // Posted even with a 0 delay, so doOnFinish runs on a later pass of the
                        // main thread rather than inside this call.
                        animacionMarcador.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animacionMarcador.setVisibility(View.INVISIBLE);
                                doOnFinish.run();
                            }
                        }, callbackDelay);
                        break;
                    }
                }
            }
        }
    }

    /**
     * True only when the inning's previous action exists (type not -1) and was a homerun.
     */
    private boolean isHomeRunPreviousAction(InningVO currentInning) {
        boolean result = false;

        if(currentInning.getPreviousActionType() != -1 && currentInning.getPreviousActionType() == Constant.K_PARTIDO_ACCION_HOMERUN){
            result = true;
        }

        return result;
    }

    /**
     * Resets everything tied to the batting side: LEDs fade out, occupied bases vanish instantly,
     * and the strike streak and ball-strike count go back to zero.
     */
    private void cambioDeAtacante() {
        resetEliminatedLeds();

        // Bases are hidden by setting alpha directly, not animated, so they disappear at once
        // before the next side starts.
        if(isFirstBaseAlreadyTaken){
            firstBase.setAlpha(0.0f);
        }
        if(isSecondBaseAlreadyTaken){
            secondBase.setAlpha(0.0f);
        }
        if(isThirdBaseAlreadyTaken){
            thirdBase.setAlpha(0.0f);
        }
        // Cleared after hiding so the next drawBases compares against an empty field and fades in
        // any base that is taken.
        isFirstBaseAlreadyTaken = false;
        isSecondBaseAlreadyTaken = false;
        isThirdBaseAlreadyTaken = false;

        lastStrikePlayerCount = 0;
        lastStrikePlayer = -1;

        currentScore.setText("0-0");
        bolas = 0;
        strikes = 0;
    }


    /**
     * Swaps a player view: away players slide right by 100 and local players left by 100. Outside
     * the first inning the old player slides out, the skin is changed, and it slides back in;
     * doOnFinish runs after the slide-in.
     */
    private void changePlayer(String team, final int newPlayer, final Runnable doOnFinish, final boolean forceNotFirstInning) {
        // Move the first player away and move the second one to desired position
        RelativeLayout playerToChange;
        final int posToMoveTo;
        final int idFranquicia;

        if(team.equals("visitante")){
            playerToChange = teamVisitantePlayer;
            // Both sides use the same distance, with the sign giving the direction.
            posToMoveTo = 100;
            lastAwayPlayer = newPlayer;
            idFranquicia = jsonMatchHandler.getAwayTeam().getIdFranquicia();
        } else {
            playerToChange = teamLocalPlayer;
            posToMoveTo = -100; // El mismo número, positivo o negativo dependiendo de si va hacia la izq o derecha
            lastLocalPlayer = newPlayer;
            idFranquicia = jsonMatchHandler.getLocalTeam().getIdFranquicia();
        }

        // Once the first inning's players are placed, each change animates out, then in, taking
        // about twice the 500 ms times factor.
        if(!isFirstInning){
            SimpleAnimation hidePlayersAnim = new SimpleAnimation();
            final RelativeLayout layout = playerToChange; // As variables inside runnables need to be final, create a final reference of playerToChange (non final)
            hidePlayersAnim.newAnimation(playerToChange, "translationX", 0, posToMoveTo)
                    .setDuration((int)(500 * matchAnimationsFactor)).playAfterLast().setInterpolator(new AccelerateDecelerateInterpolator())
                    .addListener(new Runnable() {
                        @Override
                        public void run() {
                            // If the match was skipped or the view destroyed during the slide-out,
                            // the skin is not loaded and doOnFinish never runs.
                            if(stopAnimation) return;
                            // The new player's skin is loaded while the view is off to the side,
                            // so the swap is hidden by the slide.
                            DownloadSkinPlayer.setSkinJugador(layout, newPlayer, idFranquicia);
                            SimpleAnimation showPlayerAnim = new SimpleAnimation();
                            showPlayerAnim.newAnimation(layout, "translationX", posToMoveTo, 0)
                                    .setDuration((int)(500 * matchAnimationsFactor)).playAfterLast().setInterpolator(new AccelerateDecelerateInterpolator()).addListener(doOnFinish, false).start();
                        }
                    }, false).start();
        } else {
            // In the first inning the skin is set at once and the view slides in from the offset,
            // without a slide-out.
            DownloadSkinPlayer.setSkinJugador(playerToChange, newPlayer, idFranquicia);

            SimpleAnimation showPlayerAnim = new SimpleAnimation();
            showPlayerAnim.newAnimation(playerToChange, "translationX", posToMoveTo, 0)
                    .setDuration((int)(500 * matchAnimationsFactor)).playAfterLast().setInterpolator(new AccelerateDecelerateInterpolator()).addListener(doOnFinish, false).start();

            // Only the pitcher placement at an inning's opening passes true, so both players of
            // the first inning slide in without slide-outs.
            if (forceNotFirstInning) {
                isFirstInning = false;
            }
        }
    }

    /**
     * Syncs the three base images with the inning's current bases, fading in new ones and fading
     * out vacated ones. It returns how many bases were occupied before the sync.
     */
    private int drawBases(InningVO currentInning){
        int basesTakenBeforeUpdate = 0;

        // Counted from the flags before they are overwritten. For example, first and third taken
        // give 2.
        if(isFirstBaseAlreadyTaken){basesTakenBeforeUpdate++;}
        if(isSecondBaseAlreadyTaken){basesTakenBeforeUpdate++;}
        if(isThirdBaseAlreadyTaken){basesTakenBeforeUpdate++;}

        // Each base animates only when its state changes. For example, going from first and third
        // to second only fades in second and fades out first and third.
        if(currentInning.isFirstBaseTaken() && !isFirstBaseAlreadyTaken){
            playBaseAnimation(firstBase);
        } else if(!currentInning.isFirstBaseTaken() && isFirstBaseAlreadyTaken){
            playHideBaseAnimation(firstBase);
        }

        if(currentInning.isSecondBaseTaken() && !isSecondBaseAlreadyTaken){
            playBaseAnimation(secondBase);
        } else if(!currentInning.isSecondBaseTaken() && isSecondBaseAlreadyTaken){
            playHideBaseAnimation(secondBase);
        }

        if(currentInning.isThirdBaseTaken() && !isThirdBaseAlreadyTaken){
            playBaseAnimation(thirdBase);
        } else if(!currentInning.isThirdBaseTaken() && isThirdBaseAlreadyTaken){
            playHideBaseAnimation(thirdBase);
        }

        // The flags are stored last, so the next call compares against what is now shown.
        this.isFirstBaseAlreadyTaken = currentInning.isFirstBaseTaken();
        this.isSecondBaseAlreadyTaken = currentInning.isSecondBaseTaken();
        this.isThirdBaseAlreadyTaken = currentInning.isThirdBaseTaken();

        return basesTakenBeforeUpdate;
    }

    /**
     * Fades a base in over 250 ms times the factor.
     */
    private void playBaseAnimation(ImageView base){
        SimpleAnimation anim = new SimpleAnimation();
        anim.newAnimation(base, "alpha", 0f, 1f)
                .setDuration((int)(250 * matchAnimationsFactor)).setInterpolator(new AccelerateDecelerateInterpolator())
                .playAfterLast().start();
    }

    /**
     * Fades a base out over the same duration as playBaseAnimation.
     */
    private void playHideBaseAnimation(ImageView base) {
        SimpleAnimation anim = new SimpleAnimation();
        anim.newAnimation(base, "alpha", 1f, 0f)
                .setDuration((int)(250 * matchAnimationsFactor)).setInterpolator(new AccelerateDecelerateInterpolator())
                .playAfterLast().start();
    }

    /**
     * Lights the left LED first and the right one next. When both are already lit, the right one
     * is shown again and the flags stay as they are.
     */
    private void lightNextLed() {
        if(!eliminatedLeds[0]){
            showEliminatedLed(eliminadoLedMarcadorLeft);
            eliminatedLeds[0] = true;
        } else {
            showEliminatedLed(eliminadoLedMarcadorRight);
            eliminatedLeds[1] = true;
        }
    }

    /**
     * Fades an LED in; the caller keeps eliminatedLeds in step.
     */
    private void showEliminatedLed(ImageView ledView){
        SimpleAnimation anim = new SimpleAnimation();
        anim.newAnimation(ledView, "alpha", 0f, 1f)
                .setDuration((int)(250 * matchAnimationsFactor)).setInterpolator(new AccelerateDecelerateInterpolator())
                .playAfterLast().start();
    }

    /**
     * Fades an LED out; only called for LEDs flagged as lit.
     */
    private void hideEliminatedLed(ImageView ledView){
        SimpleAnimation anim = new SimpleAnimation();
        anim.newAnimation(ledView, "alpha", 1f, 0f)
                .setDuration((int)(250 * matchAnimationsFactor)).setInterpolator(new AccelerateDecelerateInterpolator())
                .playAfterLast().start();
    }

    /**
     * Hides only the LEDs that are lit, so unlit ones are not faded from 1 to 0, then clears both
     * flags.
     */
    private void resetEliminatedLeds(){
        if(eliminatedLeds[0]){
            hideEliminatedLed(eliminadoLedMarcadorLeft);
        }
        if(eliminatedLeds[1]){
            hideEliminatedLed(eliminadoLedMarcadorRight);
        }
        eliminatedLeds[0] = false;
        eliminatedLeds[1] = false;
    }

    /**
     * Animated, the count text pulses from 1x to 1.3x and back, the text being set through a
     * listener between the two scale steps. doOnFinish is attached at the end of the pulse.
     * Unanimated, the text is set at once and doOnFinish runs if given.
     */
    private void updateBolasAndStrikes(boolean doItAnimated, Runnable doOnFinish){
        if(doItAnimated){
            SimpleAnimation updateBolasAndStrikesAnim = new SimpleAnimation();
            // Each scale half lasts 250 ms times the factor, for example 375 ms at 1.5, so the
            // pulse takes 750 ms.
            updateBolasAndStrikesAnim.newAnimation(currentScore, "scaleXY", 1f, 1.3f)
                    .setDuration((int)(250 * matchAnimationsFactor)).setInterpolator(new AccelerateInterpolator()).playAfterLast()
                    .addListener(new Runnable() {
                        @Override
                        public void run() {
                            // Reads bolas and strikes when the listener fires, not when the
                            // animation is built.
                            currentScore.setText(bolas + "-" + strikes);
                        }
                    }, false)
                    .addAnimation("scaleXY", 1.3f, 1f).setDuration((int)(250 * matchAnimationsFactor))
                        .setInterpolator(new DecelerateInterpolator()).playAfterLast().addListener(doOnFinish, false).start();
        } else {
            currentScore.setText(bolas + "-" + strikes);
            if (doOnFinish != null) {
                doOnFinish.run();
            }
        }
    }

    /**
     * Zeroes both teams' cells for the inning; only the away lookup is null-checked, and the local
     * one is assumed to exist when that one does.
     */
    private void initRunsForThisInning(int currentInningNumber) {
        // Init runs text for away team
        TextView textViewToUpdate = getCarreraTextViewFromTeam(currentInningNumber, "visitante");

        if(textViewToUpdate != null){ // Sometimes this can be null, but it doesn't matter actually
            textViewToUpdate.setText("0");

            // Init runs text for locall team
            textViewToUpdate = getCarreraTextViewFromTeam(currentInningNumber, "local");
            // Without this "0", updateRuns' parseInt would run on whatever text the cell had
            // before.
            textViewToUpdate.setText("0");
        }
    }

    /**
     * Adds one run to the batting team's inning cell, total runs cell and big score, and recolors
     * the inning cell.
     */
    private void updateRuns(int currentInningNumber, String team) {
        TextView textViewToUpdate = getCarreraTextViewFromTeam(currentInningNumber, team);

        if(textViewToUpdate != null){ // Sometimes this can be null, but it doesn't matter actually
            // Requires an integer in the cell; Integer.parseInt throws NumberFormatException
            // otherwise. For example, "2" becomes "3".
            textViewToUpdate.setText((Integer.parseInt(textViewToUpdate.getText().toString()) + 1) + "");
            // The inning cell is recolored on each run, marking the innings in which the team
            // scored.
            textViewToUpdate.setTextColor(this.getResources().getColor(R.color.holo_organge_light));

            // The total and the big score are only updated when the inning cell was found.
            TextView tvRuns = getTotalRunsTextFromTeam(team);
            tvRuns.setText((Integer.parseInt(tvRuns.getText().toString()) + 1) + "");

            TextView bigTvRuns = getTotalRunsBigTextFromTeam(team);
            bigTvRuns.setText((Integer.parseInt(bigTvRuns.getText().toString()) + 1) + "");
        }
    }

    /**
     * Adds one hit to the team's hits cell if the row has one; the cell must hold an integer for
     * parseInt.
     */
    private void updateHits(String team){
        TextView tvHits = getHitsTextFromTeam(team);
        if(tvHits != null){
            tvHits.setText((Integer.parseInt(tvHits.getText().toString()) + 1) + "");
        }
    }

    /**
     * Maps an inning number to the team row's cell: 1 to 8 pick tvCarrera1 to tvCarrera8, and any
     * other number, including 0 or 10 and above, falls to tvCarrera9. It returns null if the row
     * lacks that cell.
     */
    private TextView getCarreraTextViewFromTeam(int currentInningNumber, String team) {
        View carrerasContainer;
        TextView textView;

        if(team.equals("visitante")){
            carrerasContainer = carrerasVisitante;
        } else {
            carrerasContainer = carrerasLocal;
        }

        switch (currentInningNumber){
            case 1: {
                textView = (TextView)carrerasContainer.findViewById(R.id.tvCarrera1);
                break;
            }
            case 2: {
                textView = (TextView)carrerasContainer.findViewById(R.id.tvCarrera2);
                break;
            }
            case 3: {
                textView = (TextView)carrerasContainer.findViewById(R.id.tvCarrera3);
                break;
            }
            case 4: {
                textView = (TextView)carrerasContainer.findViewById(R.id.tvCarrera4);
                break;
            }
            case 5: {
                textView = (TextView)carrerasContainer.findViewById(R.id.tvCarrera5);
                break;
            }
            case 6: {
                textView = (TextView)carrerasContainer.findViewById(R.id.tvCarrera6);
                break;
            }
            case 7: {
                textView = (TextView)carrerasContainer.findViewById(R.id.tvCarrera7);
                break;
            }
            case 8: {
                textView = (TextView)carrerasContainer.findViewById(R.id.tvCarrera8);
                break;
            }
            // For example, inning 11 and inning 9 both write into tvCarrera9.
            default: {
                textView = (TextView)carrerasContainer.findViewById(R.id.tvCarrera9);
                break;
            }
        }

        return textView;
    }

    /**
     * Returns the row's total runs cell; any team string other than "visitante" selects the local
     * row.
     */
    private TextView getTotalRunsTextFromTeam(String team){
        View carrerasContainer;
        if(team.equals("visitante")){
            carrerasContainer = carrerasVisitante;
        } else {
            carrerasContainer = carrerasLocal;
        }
        return (TextView)carrerasContainer.findViewById(R.id.tvRuns);
    }

    /**
     * Returns the big score text at the top of the scoreboard, not a cell from the runs table.
     */
    private TextView getTotalRunsBigTextFromTeam(String team){
        View totalRunsBigText;
        if(team.equals("visitante")){
            totalRunsBigText = teamVisitanteScore;
        } else {
            totalRunsBigText = teamLocalScore;
        }
        return (TextView)totalRunsBigText;
    }

    /**
     * Returns the row's hits cell, or null if the row has no such view.
     */
    private TextView getHitsTextFromTeam(String team){
        View carrerasContainer;
        if(team.equals("visitante")){
            carrerasContainer = carrerasVisitante;
        } else {
            carrerasContainer = carrerasLocal;
        }
        return (TextView)carrerasContainer.findViewById(R.id.tvHits);
    }

    /**
     * The batting side's label reads "bateando" and the other "lanzando", each looked up through
     * Lang under "partido". A space sits on the inner side of each label.
     */
    private void updateBattingAndPitchingTexts(String team) {
        if(team.equals("visitante")){
            this.batingPitchingRightText.setText(Lang.get("partido", "bateando") + " ");
            this.batingPitchingLeftText.setText(" " + Lang.get("partido", "lanzando"));
        } else {
            this.batingPitchingLeftText.setText(" " + Lang.get("partido", "bateando"));
            this.batingPitchingRightText.setText(Lang.get("partido", "lanzando") + " ");
        }
    }

    @Override
    public void onDestroyView() {
        // Leaving the match (back) stops it as skip does, so no pending callback plays on into
        // the released views or opens the result.
        this.stopAnimation = true;
        super.onDestroyView();
    }

    /**
     * Ends the replay: stops pending callbacks, clears the keep-screen-on window flag, calls
     * miInterfaz.finishFragment three times, and opens ResultChallengesFragment with the original
     * receivedData.
     */
    private void finishMatch(){
        // Set first so any posted runnable or animation listener that runs after this call does
        // not advance the replay.
        this.stopAnimation = true;

        // Borramos el flag
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Terminar todos los fragments limpiamente antes de abrir el result del partido
        miInterfaz.finishFragment();

        // The second of three consecutive finishFragment calls before the result fragment is
        // opened.
        miInterfaz.finishFragment();

        // The third finishFragment call; cambiarDeFragment follows only after all three.
        miInterfaz.finishFragment();

        // Abrimos el siguient fragment
        miInterfaz.cambiarDeFragment(new ResultChallengesFragment(receivedData));
    }

}
