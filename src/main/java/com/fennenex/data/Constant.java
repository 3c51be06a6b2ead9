package com.fennenex.data;

/**
 * Clase com constantes utilizadas en todo el juego.
 */
public class Constant {
	public static final boolean animacionPartidoEnabled = true;
	public static final int Facebook_Activity_ResultCode = -87130097;
	public static final int playerCapViewTag = 839582212;
	/**
	 * These strings are storage keys. Changing one makes values already saved under the old key
	 * unreachable.
	 */
	public static final String SP_ID_TEAM = "id_team";
	public static final String SP_TYPE_LOGIN = "tipo_login";

	public static final int LOGIN_ANONIMO = 1;
	public static final int LOGIN_FB_CONNECT = 2;
	public static final int LOGIN_FTB_ACCOUNT = 3;
	/**
	 * NO_LOAD_SUBE_NIVEL, NO_LOAD_ANIM_HEADER, CONEXION_NO_ERROR_MANAGER and
	 * NO_LOAD_MISIONES_RECOGER are the distinct powers of two 2, 4, 8 and 16. They can therefore
	 * be combined in one int with | and tested with &, so new values must use unused bits.
	 */
	public static final int NO_LOAD_ANIM_HEADER = 4;
	public static final int NO_LOAD_SUBE_NIVEL = 2;
	public static final int NO_LOAD_MISIONES_RECOGER = 16;
	public static final int CONEXION_NO_ERROR_MANAGER = 8;
/**
 * Motivos por los cuales entras al menu del juego cerrando la aplicacion.
 */
	public static final int P_LINK = 0;
	/**
	 * Periodico
	 */
	public static final int P_CERRAR = 1;
	public static final int P_EQUIPAMIENTO = 2;
	/**
	 * Cerrando Tienda
	 */
	public static final int P_TIENDA = 3;
	/**
	 * Cerrando subastas
	 */
	public static final int P_SUBASTA = 4;
	/**
	 * Cerrando Retos
	 */
	public static final int P_RETO = 5;
	/**
	 * Cerrando actividad desde la pantalla de Escudos
	 */
	public static final int P_ESCUDOS = 6;
	/**
	 * Donaciones. Cerrando desde el banco
	 */
	public static final int P_CASH = 7;

	/**
	 * Cerrar desde bancos
	 */
	public static final int P_BANCO = 8;
	/**
	 * Me voy al entrenamiento
	 */
	public static final int P_ENTRENAMIENTO = 9;
	/**
	 *  Cierro para ir a la tienda de puntos
	 */
	public static final int P_PUNTOSFANTASY = 10;
	/**
	 *  Cierro para ir a las ligas
	 */
	public static final int P_LIGAS = 11;
	public static final int P_EMPLEADOS = 12;
	public static final int P_TRABAJOS = 13;
	public static final int P_TORNEOS = 14;
	/**
	 * Lies outside the 0-15 range of the other P_ values, so it cannot be mistaken for a
	 * destination.
	 */
	public static final int P_NO_IR = -1;
	
	public static final int P_INSTALACIONES = 15;
	
	public static final int K_PARTIDO_ACCION_CAMBIO_PITCHER = 0;
	public static final int K_PARTIDO_ACCION_HOMERUN = 1;
	public static final int K_PARTIDO_ACCION_TRIPLE = 2;
	public static final int K_PARTIDO_ACCION_DOBLE = 3;
	public static final int K_PARTIDO_ACCION_HIT = 4;
	public static final int K_PARTIDO_ACCION_BOLA = 5;
	public static final int K_PARTIDO_ACCION_STRIKE = 6;
	public static final int K_PARTIDO_ACCION_FLYOUT = 7;
	public static final int K_PARTIDO_ACCION_CAMBIO_HITTER = 8;
	public static final int K_PARTIDO_ACCION_RUN = 9;
	
	public static final int FACEBOOK_REQUEST_EQUIPAMIENTO = 4;
	public static final int FACEBOOK_REQUEST_TORNEO = 7;
	public static final int FACEBOOK_REQUEST_ENERGY = 6;
	public static final int FACEBOOK_REQUEST_SOCIOS = 8;
	
	/**
	 * Tipo de Aplicacion cuando es una version Googe Play
	 */
	public static final int STORE_GOOGLE_PLAY = 0;
	/**
	 * Tipo de Aplicacion cuando es una version Amazon Store
	 */
	public static final int STORE_AMAZON = 1;
	/**
	 * Config.add compares config_id_store with STORE_AMAZON.
	 */
	public static final int STORE_DESCONOCIDA = -1;
	
	/**
	 * Reward types are strings and are compared by text, so "1" and 1 are different. The value "7"
	 * is not defined here.
	 */
	public static final String ESCUDOS = "1";
	public static final String CASH = "2";
	public static final String ESTIMULOS = "3";
	public static final String EQUIPAMIENTOS = "4";
	public static final String EXPERIENCIA = "5";
	public static final String ESPECIAL = "6";
	public static final String CAMISETA = "8";
	public static final String JUGADOR = "9";
	
	/* TIPOS DE TORNEOS LIGUILLA*/
	public static final int TORNEO_LIGA = 0;
	public static final int TORNEO_REGULAR = 1;
	public static final int TORNEO_COPA = 2;
	public static final int TORNEO_CHAMPIONS = 3;
	public static final int TORNEO_PLAYOFF = 4;
	/*ESTADOS TORNEOS*/
	public final static int TORNEO_JUGANDO = 0; //all is green => estoy en el torneo y todavía no he terminado de jugar todos los partidos
	public static final int TORNEO_BLOQUEADO = 1; //Grey => no estoy todavía en el nuevo torneo 
	public static final int TORNEO_LISTO = 2;  //blue => ya he tenido mis partidos de ese torneo por hoy

	
	public static final int EMPLEADO_ENTRENADOR = 1;
	public static final int EMPLEADO_FINANCIERO = 2;
	public static final int EMPLEADO_OJEADOR = 3;
		
	public static final int PROMO_REGALO = 0;
	public static final int PROMO_MEGAPREMIO_PRINCIPIANTE = 1;
	public static final int PROMO_ARBOL_OFERTAS = 2;
	
	/**
	 * All filters are negative and distinct from each other.
	 */
	public static final int FILTER_ALL = -1;
	public static final int FILTER_NATIONALS = -2;
	public static final int FILTER_AMERICAN = -3;
	public static final int FILTER_FACEBOOK = -4;
	
	/**
	 * These texts are identifiers, so editing the wording changes the identifier.
	 */
	public static final String CB_CERRAR_PERIODICO = "Cerrar periodico";
	public static final String CB_CERRAR_TIENDA = "Cerrar tienda";
	public static final String CB_VER_MENSAJES = "Ver mensajes";
	public static final String CB_GANAR_PARTIDO = "Ganar partido";

	
	/* NOTIFICACION PENDING INTENTS*/
	public static final int PENDING_INTENT_MEJORANDO = 1;
	public static final int PENDING_INTENT_ENTRENANDO = 2;
	public static final int PENDING_INTENT_ENERGIA = 3;
	public static final int PENDING_INTENT_LIGAS = 4;


	/* FORZAR ACTUALIZACION POR VERSION_OBSOLETA */
	public static final int OBSOLETIZACION_FUERTE = 1;
	public static final int OBSOLETIZACION_DEBIL = 2;

	/* RACHAS VICTORIAS */
	public final static int HITO_VICORIA_DIARIA = 1;
	public final static int HITO_RACHA_VICTORIAS = 2;
	public final static int HITO_VICTORIA_TOTAL_DIARIA = 3;
	public final static int HITO_VICTORIA_TOTAL = 4;

	/* POSICIONES EN EL CAMPO */
	public enum BaseballerFieldPos {
		BENCH,
		CATCHER,
		FIRST_BASEMAN,
		SECOND_BASEMAN,
		THIRD_BASEMAN,
		SHORT_STOP,
		LEFT_FIELDER,
		CENTER_FIELDER,
		RIGHT_FIELDER,
		PITCHER_STARTER,
		PITCHER_MIDDLE1,
		PITCHER_MIDDLE2,
		PITCHER_CLOSER,
		/**
		 * COUNT is not a position. Its ordinal (13) equals the number of real positions, so it can
		 * size per-position arrays as long as it stays last.
		 */
		COUNT
	}
}
