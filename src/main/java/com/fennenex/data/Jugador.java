/*
 * Models one player built from a server JSON object, holding identity, position, stats, fantasy
 * values, biography, an improvement process and auction fields. The JSON constructor fills every
 * field with optInt or optString defaults, and the copy constructor duplicates an existing
 * instance field by field. Countdowns are stored as seconds at the last data read. They become
 * remaining time by subtracting the time elapsed since Usuario's last read. setAlarma uses the
 * improvement countdown to schedule or cancel a local notification keyed "1#" plus id. Team names
 * come from the shared Config.equipos map, and notification text comes from Lang.
 */
package com.fennenex.data;

import android.util.Log;

import com.fennenex.services.ScheduleClient;
import com.fennenex.tools.Functions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jugador {
    public static final int CATCHER = 1;
    public static final int PITCHER = 2;
    public static final int INFIELDER = 3;
    public static final int OUTFIELDER = 4;
    public static final int TODOS = 0;

    /**
     * Values of estado_jugador, which is read from the JSON key convocado; LIBRE (0) also results
     * when that key is absent.
     */
    public static final int LIBRE = 0;
    public static final int TITULAR = 1;
    public static final int BANQUILLO = 2;
    public static final int MEJORANDO = 3;
    public static final int ENTRENANDO = 4;
    public static final int TRABAJANDO = 5;

    private int id_jugador;
    private String nombre;
    private String apellido;
    private String apodo;
    private int posicion;
    private int id_equipo_real;
    private int peso, reb, rob, asi, tap, pts;
    private String resultado;
    private int id;
    private boolean entrenando;
    private int id_pos_campo;
    /**
     * countdown_entrenamiento is the live value that setters and the decrement change, while the
     * initial copy keeps what the JSON gave.
     */
    private int countdown_entrenamiento;
    private int countdown_entrenamiento_inicial;
    private long inicio_entrenamiento;
    private int estado_jugador, ef,pct_nivel, nivel_fantasy, ef_fantasy,
                vg_fantasy, playerValue, pct_fantasy, ptos_fantasy;
    private int nivel, rango, peso_lbs;
    private String altura_pies, mlbpa_school;
    private Date nacimiento;
    private int anyos_pro;
    private boolean isConvocado;
    private boolean isBanquillo;
    private JSONArray mlbpa_info;
    private int pct_nivel_mejora;
    private int nuevo_fantasy;
    private int nuevo_rango;
    private int nuevo_nivel_fantasy;
    private int tiempo_mejora;
    /**
     * Seconds of improvement left at the moment of Usuario's last data read, not at the current
     * moment; getCountdownMejora does the subtraction.
     */
    private int countdown_mejora;
    private int countdown_mejora_inicial;

    // Limited
    private int precio_salida, fin_subasta, estado_puja, precio_actual, precio_siguiente, fecha_limited, unidades, escudos, escudos_sin;
    private boolean finalizado, limitado, leyenda;

    private int ptos_partido;
    private String altura_metros;
    private int edad;
    private int peso_kg;

    /**
     * Missing keys leave numbers at 0, strings empty and flags false, because every read uses
     * optInt or optString, and each flag is true only when its JSON value is exactly 1.
     * altura_metros, edad and peso_kg are never read here and keep their defaults until their
     * setters run.
     */
    public Jugador(JSONObject jd) {
        id_jugador = jd.optInt("id_jugador");
        nombre = jd.optString("nombre");
        apellido = jd.optString("apellidos");
        apodo = jd.optString("apodo");
        posicion = jd.optInt("posicion");
        id_equipo_real = jd.optInt("id_equipo_real");
        peso = jd.optInt("peso");
        reb = jd.optInt("reb");
        rob = jd.optInt("rob");
        asi = jd.optInt("asi");
        tap = jd.optInt("tap");
        pts = jd.optInt("pts");
        resultado = jd.optString("resultado");
        id = jd.optInt("id");
        entrenando = jd.optInt("entrenando") == 1;
        id_pos_campo = jd.optInt("id_pos_campo");
        countdown_entrenamiento = jd.optInt("countdown_entrenamiento");
        Log.d("COUNTDOWN", nombre + " " + apellido + ", nuevo countdown: " + countdown_entrenamiento);
        // Same key as countdown_entrenamiento, so this keeps the starting value even after
        // setTiempoRestanteEntrenamiento changes the live one.
        countdown_entrenamiento_inicial = jd.optInt("countdown_entrenamiento");
        inicio_entrenamiento = jd.optLong("inicio_entrenamiento");
        //estado_jugador => para saber si está convocado como suplente,
        // titular, si está mejorando o entrenando
        estado_jugador = jd.optInt("convocado");
        pct_nivel = jd.optInt("pct_nivel");
        nivel_fantasy = jd.optInt("fantasy_nivel");
        ef_fantasy = jd.optInt("fantasy_ef");
        vg_fantasy = jd.optInt("fantasy_vg");
        playerValue = jd.optInt("fantasy_total");
        pct_fantasy = jd.optInt("fantasy_pct");
        ptos_fantasy = jd.optInt("fantasy_ptos");
        nivel = jd.optInt("nivel");
        rango = jd.optInt("rango");
        peso_lbs = jd.optInt("mlbpa_peso");
        altura_pies = jd.optString("mlbpa_altura");
        mlbpa_school = jd.optString("mlbpa_lugar_nacimiento");
        // An absent date arrives as an empty string and makes parse throw ParseException, as does
        // any text not in yyyy-MM-dd form; the exception is caught, so nacimiento stays null.
        try {
            DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            nacimiento = sourceFormat.parse(jd.optString("mlbpa_fecha_nacimiento"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // new JSONArray throws on an empty or non-array string; after the catch mlbpa_info stays
        // null, so callers of getMlbpa_info must handle null.
        try {
            mlbpa_info = new JSONArray(jd.optString("mlbpa_info_partidos"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        anyos_pro = jd.optInt("mlbpa_season_exp");
        //datos mejora
        pct_nivel_mejora = jd.optInt("pct_nivel_mejora");
        setNuevo_fantasy(jd.optInt("nuevo_fantasy"));
        setNuevo_rango(jd.optInt("nuevo_rango"));
        setNuevo_nivel_fantasy(jd.optInt("new_fantasy_nivel"));
        tiempo_mejora = jd.optInt("tiempo_mejora");
        countdown_mejora = jd.optInt("countdown_mejora");
        // Same key as countdown_mejora, kept as the starting value that setCountdownMejora does
        // not touch.
        setCountdown_mejora_inicial(jd.optInt("countdown_mejora"));

        // Limited
        setPrecio_salida(jd.optInt("precio_salida"));
        setFin_subasta(jd.optInt("fin_subasta"));
        setEstado_puja(jd.optInt("estado_puja"));
        setPrecio_actual(jd.optInt("precio_actual"));
        setPrecio_siguiente(jd.optInt("precio_siguiente"));
        setFinalizado(jd.optInt("finalizado") == 1);
        limitado = jd.optInt("limitado") == 1;
        setFecha_limited(jd.optInt("fecha_limited"));
        setUnidades(jd.optInt("unidades"));
        setEscudos(jd.optInt("escudos"));
        setEscudos_sin(jd.optInt("escudos_sin"));
        setLeyenda(jd.optInt("leyenda") == 1);

        ptos_partido = jd.optInt("ptos_partido");

        ef = jd.optInt("ef");
    }

    /**
     * Copia de otro jugador
     *
     * @param jugador
     */
    public Jugador(Jugador jugador) {
        // Copies every field, including altura_metros, edad and peso_kg, which the JSON
        // constructor never sets. nacimiento and mlbpa_info end up as the same Date and JSONArray
        // objects as in the source, so changing them through one instance affects the other.
        id_jugador = jugador.getIdJugador();
        nombre = jugador.getNombre();
        apellido = jugador.getApellido();
        apodo = jugador.getApodo();
        posicion = jugador.getPosicion();
        id_equipo_real = jugador.getId_equipo_real();
        peso = jugador.getPeso();
        reb = jugador.getReb();
        rob = jugador.getRob();
        asi = jugador.getAsi();
        tap = jugador.getTap();
        pts = jugador.getPts();
        resultado = jugador.getResultadoUltimoPartido();
        id = jugador.getId();
        entrenando = jugador.isEntrenando();
        id_pos_campo = jugador.getId_pos_campo();
        // Reads the field directly rather than through getTiempoRestanteEntrenamiento, so the copy
        // keeps the stored base value and still measures elapsed time from the same last read.
        countdown_entrenamiento = jugador.countdown_entrenamiento;
        countdown_entrenamiento_inicial = jugador.getCountdown_entrenamiento_inicial();
        inicio_entrenamiento = jugador.getInicioEntrenamiento();
        estado_jugador = jugador.getEstado_jugador();
        ef = jugador.getEf();
        pct_nivel = jugador.getPct_nivel();
        nivel_fantasy = jugador.getNivel_fantasy();
        ef_fantasy = jugador.getEf_fantasy();
        vg_fantasy = jugador.getVg_fantasy();
        playerValue = jugador.getPlayerValue();
        pct_fantasy = jugador.getPct_fantasy();
        ptos_fantasy = jugador.getPtos_fantasy();
        nivel = jugador.getNivel();
        rango = jugador.getRango();
        peso_lbs = jugador.getPeso_lbs();
        altura_pies = jugador.getStringAltura_pies();
        mlbpa_school = jugador.getMLBPA_school();
        nacimiento = jugador.getNacimiento();
        anyos_pro = jugador.getAnyos_pro();
        mlbpa_info = jugador.getMlbpa_info();
        pct_nivel_mejora = jugador.getPct_nivel_mejora();
        nuevo_fantasy = jugador.getNuevo_fantasy();
        nuevo_rango = jugador.getNuevo_rango();
        nuevo_nivel_fantasy = jugador.getNuevo_nivel_fantasy();
        tiempo_mejora = jugador.getTiempoTotalMejora();
        countdown_mejora = jugador.getCountdown_mejora_inicial();
        countdown_mejora_inicial = jugador.getCountdown_mejora_inicial();

        // Limited
        precio_salida = jugador.getPrecio_salida();
        fin_subasta = jugador.getFin_subasta();
        estado_puja = jugador.getEstado_puja();
        precio_actual = jugador.getPrecio_actual();
        precio_siguiente = jugador.getPrecio_siguiente();
        finalizado = jugador.isFinalizado();
        limitado = jugador.isLimitado();
        fecha_limited = jugador.getFecha_limited();
        unidades = jugador.getUnidades();
        escudos = jugador.getEscudos();
        escudos_sin = jugador.getEscudos_sin();
        leyenda = jugador.isLeyenda();

        ptos_partido = jugador.getPtos_partido();
        altura_metros = jugador.getAltura_metros();
        edad = jugador.getEdad();
        peso_kg = jugador.getPeso_kg();
    }

    /**
     * Cancels through ScheduleClient with the key tipo#id; with tipo 1 and id 42 the key is 1#42,
     * the same key setAlarma uses for improvement alarms.
     */
    public void cancelAlarm(final ScheduleClient scheduleClient, int tipo) {
        scheduleClient.cancelAlarm(tipo + "#" + id);
        Functions.myLog("zzzJugador", "Alarma cancelada: " + tipo + "#" + id);
    }

    /**
     * Does nothing when scheduleClient is null. While the player is MEJORANDO with time left, it
     * schedules an alarm at now plus countdown_mejora seconds, with a message built from Lang's
     * notif_push/mejora_ok template, the full name and the next level. In every other case it
     * cancels the 1#id alarm, so calling it after any state change keeps the alarm in step.
     */
    public void setAlarma(ScheduleClient scheduleClient) {
        if (scheduleClient != null) {
            if (estado_jugador == ENTRENANDO && countdown_entrenamiento > 0) {
            }

            if (estado_jugador == MEJORANDO && getCountdownMejora() > 0) {
                // Next alarm
                Calendar c = Calendar.getInstance();
                c.add(Calendar.SECOND, countdown_mejora);
                // getNivel() + 1 is the level reached when the improvement ends; a player at level
                // 4 is announced as reaching 5.
                String msg = Functions.replaceText(Lang.get("notif_push", "mejora_ok"), nombre + " " + apellido, (getNivel() + 1) + "");
                GestorAlarmas.getInstance().setAlarm(scheduleClient, "1#" + id, c, msg);
                Functions.myLog("zzzJugador", "Alarma seteada mejorando: 1#" + id);
            } else {
                GestorAlarmas.getInstance().cancelAlarm(scheduleClient, "1#" + id);
                Functions.myLog("zzzJugador", "Alarma cancelada: 1#" + id);
            }
        }
    }

    public int getTiempoTotalMejora() {
        return tiempo_mejora;
    }

    /**
     * The stored value minus whole seconds since Usuario's last data read: with 600 stored and
     * 90,500 ms elapsed, integer division gives 90 and the result is 510. The value keeps falling
     * below zero once the time has passed, and setAlarma treats anything not above zero as
     * finished.
     */
    public int getCountdownMejora() {
        return (int) (countdown_mejora - ((System.currentTimeMillis() - Usuario.getInstance().getLastDataRead()) / 1000));
    }

    /**
     * Sets the base that elapsed time is measured against, so the remaining time reported
     * afterwards is this value minus the seconds since the last data read.
     */
    public void setCountdownMejora(int seg) {
        countdown_mejora = seg;
    }

    /**
     * While MEJORANDO the progress shown is pct_nivel_mejora; in every other state it is
     * pct_nivel.
     */
    public int getPctNivel() {
        return (estado_jugador == MEJORANDO) ? pct_nivel_mejora : pct_nivel;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String n) {
        nombre = n;
    }

    public String getEquipo_() {
        //Captura el nombre del equipo, en vez del código con el que viene
        return (Config.equipos.get(id_equipo_real) != null) ? Config.equipos.get(id_equipo_real).getNombre() : "";
    }

    //Captura el nombre del equipo, en vez del código con el que viene
    public String getEquipoApodo_() {
        // Same lookup and same getNombre result as getEquipo_, empty when Config.equipos has no
        // entry for id_equipo_real.
        return (Config.equipos.get(id_equipo_real) != null) ? Config.equipos.get(id_equipo_real).getNombre() : "";
    }

    //Captura las siglas del equipo
    public String getEquipoSiglas() {
        // Same lookup, returning getSiglas instead, or an empty string when the team is unknown.
        return (Config.equipos.get(id_equipo_real) != null) ? Config.equipos.get(id_equipo_real).getSiglas() : "";
    }

    public int getPosicion() {
        return posicion;
    }

    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }

    public int getNivel(){ return nivel; }

    public void setNivel(int nivel) { this.nivel = nivel; }

    public int getRango(){ return rango; }

    public int getId() {
        return id;
    }

    public int getIdJugador() {
        return id_jugador;
    }

    public int getPeso() {
        return peso;
    }

    /**
     * Same elapsed-time rule as getCountdownMejora: a base of 120 with 30 seconds since the last
     * read returns 90, and the value goes negative after expiry.
     */
    public int getTiempoRestanteEntrenamiento() {
        return (int) (countdown_entrenamiento - (System.currentTimeMillis() - Usuario.getInstance().getLastDataRead()) / 1000);
    }

    public void setTiempoRestanteEntrenamiento(int secs) {
        countdown_entrenamiento = secs;
    }

    /**
     * Lowers the stored base by one second; getTiempoRestanteEntrenamiento still subtracts elapsed
     * time on top of it.
     */
    @Deprecated
    public void decreTiempoRestanteEntrenamiento() {
        countdown_entrenamiento--;
    }

    public long getInicioEntrenamiento() {
        return inicio_entrenamiento;
    }

    public String getResultadoUltimoPartido() {
        return resultado;
    }

    public boolean isEntrenando() {
        return entrenando;
    }

    /**
     * Derived from estado_jugador, unlike isEntrenando, which returns the separate entrenando flag
     * read from the JSON.
     */
    public boolean isTrabajando() {
        return getEstado_jugador() == TRABAJANDO;
    }

    public int getId_equipo_real() {
        return id_equipo_real;
    }

    public void setId_equipo_real(int id_equipo_real) {
        this.id_equipo_real = id_equipo_real;
    }

    public int getReb() {
        return reb;
    }

    public void setReb(int reb) {
        this.reb = reb;
    }

    public int getRob() {
        return rob;
    }

    public void setRob(int rob) {
        this.rob = rob;
    }

    public int getAsi() {
        return asi;
    }

    public void setAsi(int asi) {
        this.asi = asi;
    }

    public int getTap() {
        return tap;
    }

    public void setTap(int tap) {
        this.tap = tap;
    }

    public int getPts() {
        return pts;
    }

    public void setPts(int pts) {
        this.pts = pts;
    }

    public int getId_pos_campo() {
        return id_pos_campo;
    }

    public void setId_pos_campo(int id_pos_campo) {
        this.id_pos_campo = id_pos_campo;
    }

    public int getPtos_fantasy() {
        return ptos_fantasy;
    }

    public void setPtos_fantasy(int ptos_fantasy) {
        this.ptos_fantasy = ptos_fantasy;
    }

    public int getPct_fantasy() {
        return pct_fantasy;
    }

    public void setPct_fantasy(int pct_fantasy) {
        this.pct_fantasy = pct_fantasy;
    }

    public int getPlayerValue() {
        return playerValue;
    }

    /**
     * Writes playerValue, the value read from fantasy_total and returned by getPlayerValue.
     */
    public void setTotal_fantasy(int total_fantasy) {
        this.playerValue = total_fantasy;
    }

    public int getVg_fantasy() {
        return vg_fantasy;
    }

    public void setVg_fantasy(int vg_fantasy) {
        this.vg_fantasy = vg_fantasy;
    }

    public int getEf_fantasy() {
        return ef_fantasy;
    }

    public void setEf_fantasy(int ef_fantasy) {
        this.ef_fantasy = ef_fantasy;
    }

    public int getNivel_fantasy() {
        return nivel_fantasy;
    }

    public void setNivel_fantasy(int nivel_fantasy) {
        this.nivel_fantasy = nivel_fantasy;
    }

    public int getPtos_partido() {
        return ptos_partido;
    }

    public void setPtos_partido(int ptos_partido) {
        this.ptos_partido = ptos_partido;
    }

    public int getEf() {
        return ef;
    }

    public void setEf(int ef) {
        this.ef = ef;
    }

    public String getApodo() {
        return apodo;
    }

    public void setApodo(String apodo) {
        this.apodo = apodo;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    /**
     * Lowers the improvement base by one second; getCountdownMejora still subtracts elapsed time
     * on top of it.
     */
    @Deprecated
    public void decCountdownMejora() {
        countdown_mejora--;
    }

    public int getEstado_jugador() {
        return estado_jugador;
    }

    public void setEstado_jugador(int estado_jugador) {
        this.estado_jugador = estado_jugador;
    }

    public int getPct_nivel() {
        return pct_nivel;
    }

    public void setPct_nivel(int pct_nivel) {
        this.pct_nivel = pct_nivel;
    }

    public int getPct_nivel_mejora() {
        return pct_nivel_mejora;
    }

    public void setPct_nivel_mejora(int pct_nivel_mejora) {
        this.pct_nivel_mejora = pct_nivel_mejora;
    }

    public int getNuevo_rango() {
        return nuevo_rango;
    }

    public void setNuevo_rango(int nuevo_rango) {
        this.nuevo_rango = nuevo_rango;
    }

    public int getNuevo_fantasy() {
        return nuevo_fantasy;
    }

    public void setNuevo_fantasy(int nuevo_fantasy) {
        this.nuevo_fantasy = nuevo_fantasy;
    }

    public int getNuevo_nivel_fantasy() {
        return nuevo_nivel_fantasy;
    }

    public void setNuevo_nivel_fantasy(int nuevo_nivel_fantasy) {
        this.nuevo_nivel_fantasy = nuevo_nivel_fantasy;
    }

    public String getMLBPA_school() {
        return this.mlbpa_school;
    }

    public void setMlbpa_school(String mlbpa_school) {
        this.mlbpa_school = mlbpa_school;
    }

    /**
     * Splits the feet-inches text on '-' into {feet, inches}: "6-2" gives {6, 2}, "6" gives {6, 0}
     * and an empty string gives {0, 0}. A part that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int[] getAltura_pies() {
        int[] altura = new int[]{0, 0};
        if (!altura_pies.equals("")) {
            String[] aux = altura_pies.split("-");
            altura[0] = Integer.parseInt(aux[0]);
            altura[1] = (aux.length > 1) ? Integer.parseInt(aux[1]) : 0;
        }
        return altura;
    }

    public void setAltura_pies(String altura_pies) { this.altura_pies = altura_pies; }

    /**
     * Raw stored text, which the copy constructor uses so the value is carried over without
     * parsing.
     */
    public String getStringAltura_pies(){ return this.altura_pies; }

    public String getAltura_metros() { return altura_metros; }

    public void setAltura_metros(String altura_metros) { this.altura_metros = altura_metros; }

    public int getPeso_lbs() { return peso_lbs; }

    public void setPeso_lbs(int peso_lbs) {this.peso_lbs = peso_lbs; }

    public JSONArray getMlbpa_info(){ return mlbpa_info; }

    public void setMlbpa_info(JSONArray mlbpa_info){ this.mlbpa_info = mlbpa_info; }

    public int getAnyos_pro(){ return this.anyos_pro; }

    public void setAnyos_pro(int anyos_pro){ this.anyos_pro = anyos_pro; }

    public int getEdad() { return edad; }

    public void setEdad(int edad) { this.edad = edad; }

    public int getPeso_kg() { return peso_kg; }

    public void setPeso_kg(int peso_kg) { this.peso_kg = peso_kg; }

    public Date getNacimiento() { return nacimiento; }

    /**
     * Formats as dd/MM/yyyy in the device's default locale, or returns an empty string when the
     * birth date was missing or could not be parsed.
     */
    public String getNacimientoString(){
        DateFormat sourceFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return (nacimiento != null) ? sourceFormat.format(nacimiento) : "";
    }

    public void setNacimiento(Date nacimiento) { this.nacimiento = nacimiento; }

    public boolean isLimitado() { return limitado; }

    public void setLimitado(boolean limitado) { this.limitado = limitado; }

    public int getPrecio_salida() { return precio_salida; }

    public void setPrecio_salida(int precio_salida) { this.precio_salida = precio_salida; }

    public int getFin_subasta() { return fin_subasta; }

    public void setFin_subasta(int fin_subasta) { this.fin_subasta = fin_subasta; }

    public int getEstado_puja() { return estado_puja; }

    public void setEstado_puja(int estado_puja) { this.estado_puja = estado_puja; }

    public int getPrecio_actual() { return precio_actual; }

    public void setPrecio_actual(int precio_actual) { this.precio_actual = precio_actual; }

    public int getPrecio_siguiente() { return precio_siguiente; }

    public void setPrecio_siguiente(int precio_siguiente) { this.precio_siguiente = precio_siguiente; }

    public boolean isFinalizado() { return finalizado; }

    public void setFinalizado(boolean finalizado) { this.finalizado = finalizado; }

    public int getFecha_limited() { return fecha_limited; }

    public void setFecha_limited(int fecha_limited) { this.fecha_limited = fecha_limited; }

    public int getUnidades() { return unidades; }

    public void setUnidades(int unidades) { this.unidades = unidades; }

    public int getEscudos() { return escudos; }

    public void setEscudos(int escudos) { this.escudos = escudos; }

    public int getEscudos_sin() { return escudos_sin; }

    public void setEscudos_sin(int escudos_sin) { this.escudos_sin = escudos_sin; }

    public boolean isLeyenda() { return leyenda; }

    public void setLeyenda(boolean leyenda) { this.leyenda = leyenda; }

    /**
     * Starting value of the improvement countdown, read from the same key as countdown_mejora and
     * left unchanged by setCountdownMejora.
     */
    public int getCountdown_mejora_inicial() { return countdown_mejora_inicial; }

    public void setCountdown_mejora_inicial(int countdown_mejora_inicial) { this.countdown_mejora_inicial = countdown_mejora_inicial; }

    public int getCountdown_entrenamiento_inicial() {
        return countdown_entrenamiento_inicial;
    }

    public void setCountdown_entrenamiento_inicial(int countdown_entrenamiento_inicial) {
        this.countdown_entrenamiento_inicial = countdown_entrenamiento_inicial;
    }

    /**
     * Short form with only id, nombre and id_pos_campo, for example {id:7, nombre:<name>,
     * id_pos_campo:3}.
     */
    @Override
    public String toString(){
        String str = "id:"+this.getId()+", ";
        str += "nombre:"+this.getNombre()+", ";
        str += "id_pos_campo:"+this.getId_pos_campo();
        return "{"+str+"}";
    }
}
