package br.com.zennelio.delegates.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	public static final String DATE_MASK_DEFAULT = "dd/MM/yy HH:mm:ss";

	public static final String DATE_MASK_MONTH_NAME = "dd MMM yyyy hh:mm";

	/**
	 * Values returned by checkProviderDisabled naming what is off. GPS_AND_WIFI_PROVIDER means
	 * both GPS and network location are off.
	 */
	public static final String NETWORK_PROVIDER = "NETWORK";

	public static final String GPS_PROVIDER = "GPS";

	public static final String WIFI_PROVIDER = "WIFI";

	public static final String GPS_AND_WIFI_PROVIDER = "WIFI_GPS";

	/**
	 * Mac algorithm name.
	 */
	private static final String HASH_ALGORITHM = "HmacSHA256";

	/**
	 * Formata o valor passado como parâmetro, em string numérica, para moeda
	 * brasileira.
	 * 
	 * @param valor
	 *            Valor a ser formatado.
	 * @return O valor formatado para R$####,###
	 */
	public static String formatMoney(double valor) {
		Locale localeBrasil = new Locale("pt", "BR");
		DecimalFormatSymbols real = new DecimalFormatSymbols(localeBrasil);
		DecimalFormat moneyFormat = new DecimalFormat("\u00A4 ###,###", real);
		return moneyFormat.format(valor);
	}

	/**
	 * Checks for connectivity.
	 * 
	 * @return true if connected.
	 */
	public static boolean hasConnectivity(Context context) {
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				// A network that is still connecting counts as connected.
				connected = connectivityManager.getActiveNetworkInfo()
						.isConnectedOrConnecting();
			}
		}
		return connected;
	}

	/**
	 * Checks is the system service is running.
	 * 
	 * @param serviceName
	 *            Service name.
	 * @return true if the system service is running.
	 */
	public static boolean isServiceRunning(String serviceName, Context context) {
		// On recent Android versions this lists only the app's own services. serviceName must be
		// the fully qualified class name.
		for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if email address is valid.
	 * 
	 * @param emailAddress
	 *            Entered email address.
	 * @return true if the emailAddress is valid, false otherwise.
	 */
	public static boolean isValidEmailAddress(String emailAddress) {
		// Only the presence of '@' is checked. A null address throws NullPointerException.
		return emailAddress.contains("@");
	}

	/**
	 * Check if name is valid.
	 * 
	 * @param name
	 *            Entered name.
	 * @return true if the name is valid, false otherwise.
	 */
	public static boolean isValidName(String name) {
		boolean isValid = true;
		if (name == null) {
			isValid = false;
		} else {
			// Splits on single spaces and needs at least two non-empty parts. "Ana  Souza" gives
			// ["Ana", "", "Souza"] and passes. " Ana" gives ["", "Ana"] and fails.
			String[] names = name.split(" ");
			if (names.length < 2) {
				isValid = false;
			}
			int total = 0;
			for (String s : names) {
				if (!s.equals("")) {
					total++;
				}
			}
			if (total < 2) {
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Valida um CPF e retorna true se o mesmo for válido, false caso contrário.
	 * 
	 * @param cpf
	 *            CPF a ser validado no formato XXX.XXX.XXX-XX
	 */
	public static boolean isValidCPF(String cpf) {
		boolean valid = false;
		// A null cpf throws here. Length is never checked. Non-digits or too-short input end in
		// the catch and return false.
		if (!cpf.isEmpty()) {
			try {
				int digit1Aux = 0;
				int digit2Aux = 0;
				cpf = cpf.replace('.', ' ');
				cpf = cpf.replace('-', ' ');
				cpf = cpf.replaceAll(" ", "");
				// The loop weights all digits except the last two: 10 down to 2 for the first
				// check digit, 11 down to 3 for the second. For "111.444.777-35" the first sum is
				// 162, and 162 % 11 = 8, so the digit is 11 - 8 = 3.
				for (int i = 1; i < cpf.length() - 1; i++) {
					int digitCpf = Integer.valueOf(cpf.substring(i - 1, i));
					digit1Aux += (11 - i) * digitCpf;
					digit2Aux += (12 - i) * digitCpf;
				}
				int digit1Result = digit1Aux % 11;
				if (digit1Result < 2) {
					digit1Result = 0;
				} else {
					digit1Result = 11 - digit1Result;
				}
				// The second sum also weights the first check digit by 2. In the example, 198 + 6
				// = 204, and 204 % 11 = 6, so the digit is 5. "35" matches.
				digit2Aux += 2 * digit1Result;
				int digit2Result = digit2Aux % 11;
				if (digit2Result < 2) {
					digit2Result = 0;
				} else {
					digit2Result = 11 - digit2Result;
				}
				String verifyDigit = cpf.substring(cpf.length() - 2,
						cpf.length());
				String resultDigit = String.valueOf(digit1Result)
						+ String.valueOf(digit2Result);
				valid = verifyDigit.equals(resultDigit);
			} catch (Exception e) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Returns the user country ISO network code.
	 * 
	 * @param context
	 * @return
	 */
	public static String getCountryCodeIso(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A lower-case ISO code of the registered network. It may be empty when no network is
		// registered.
		return manager.getNetworkCountryIso();
	}

	/**
	 * Generates an HMAC-SHA256 hash of the data, as a hex string.
	 * 
	 * @param secretKey
	 * @param data
	 * @return
	 * @throws SignatureException
	 */
	public static String generateHash(String secretKey, String data)
			throws SignatureException {
		try {
			// getBytes uses the platform default charset, so the key and data bytes depend on it.
			Key sk = new SecretKeySpec(secretKey.getBytes(), HASH_ALGORITHM);
			Mac mac = Mac.getInstance(sk.getAlgorithm());
			mac.init(sk);
			final byte[] hmac = mac.doFinal(data.getBytes());
			final StringBuilder sb = new StringBuilder(hmac.length * 2);
			final Formatter formatter = new Formatter(sb);
			// Two lower-case hex characters per byte. The 32-byte HmacSHA256 output gives 64
			// characters.
			for (final byte b : hmac) {
				formatter.format("%02x", b);
			}
			return sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new SignatureException("error building signature, no such algorithm in device "
					+ HASH_ALGORITHM);
		} catch (final InvalidKeyException e) {
			throw new SignatureException("error building signature, invalid key " + HASH_ALGORITHM);
		}
	}

	/**
	 * @param area
	 * @return
	 */
	public static String areaToStringFormatted(double area) {
		String strArea;
		// Whole values drop the decimal part: 12.0 gives "12". Otherwise Double.toString is used:
		// 12.5 gives "12.5".
		if (area % 1.0 == 0) {
			DecimalFormat df = new DecimalFormat("#");
			strArea = df.format(area);
		} else {
			strArea = Double.toString(area);
		}
		return strArea;
	}

	/**
	 * Calculates the distance in meters between two given coordinates.
	 * 
	 * @param lat1
	 *            Point 1 latitude.
	 * @param lng1
	 *            Point 1 longitude.
	 * @param lat2
	 *            Point 2 latitude.
	 * @param lng2
	 *            Point 2 longitude.
	 * @return Distance in meters between two given coordinates.
	 */
	public static double calcCoordinateDistance(double lat1, double lng1,
			double lat2, double lng2) {
		// Haversine distance on a sphere of this radius. One degree of latitude is about 111319 m.
		double earthRadius = 6378100; // in meters
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = Math.pow(sindLat, 2)
				+ Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2));
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double distanceMeters = earthRadius * c;
		return (distanceMeters);
	}

	/**
	 * Check if any providers enabled
	 * 
	 * @return The current provider disabled or null
	 */
	public static String checkProviderDisabled(Context context) {
		String provider = null;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS counts as on only if the provider is enabled and the settings string lists "gps".
		// Checks run in order: both off, then GPS off, then network off, then Wi-Fi off. null
		// means everything is on.
		if ((locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && Util
				.isGPSEnabled(context))
				|| locationManager
						.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			if (locationManager
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
					&& Util.isGPSEnabled(context)) {
				// network provider disabled
				if (!locationManager
						.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
					provider = Util.NETWORK_PROVIDER;
				} else {
					// here have all Providers enabled
					// now, let's check if Wifi is enabled
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					if (!wifiManager.isWifiEnabled()) {
						provider = Util.WIFI_PROVIDER;
					}
				}
			} else {
				// gps disabled
				provider = Util.GPS_PROVIDER;
			}
		} else {
			// gps and network providers both disabled
			provider = Util.GPS_AND_WIFI_PROVIDER;
		}
		return provider;
	}

	/**
	 * Check if the GPS is actually enabled.
	 * 
	 * @param context
	 * @return true if the GPS is enabled, false otherwise.
	 */
	public static boolean isGPSEnabled(Context context) {
		String provider = Settings.System.getString(
				context.getContentResolver(),
				Settings.System.LOCATION_PROVIDERS_ALLOWED);
		if (provider == null) {
			provider = "";
		}
		// LOCATION_PROVIDERS_ALLOWED is a comma-separated list. A missing value is treated as
		// empty, so the result is false.
		return provider.contains("gps");
	}

	/**
	 * Checks if any provider is enabled.
	 * 
	 * @param context
	 * @return true if any provider is enabled.
	 */
	public static boolean hasProviderEnabled(Context context) {
		boolean hasProviderEnabled = false;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// && binds tighter than ||. GPS alone is enough, but the network provider counts only
		// while Wi-Fi is on.
		if (locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
				&& ((WifiManager) context
						.getSystemService(Context.WIFI_SERVICE))
						.isWifiEnabled()) {
			hasProviderEnabled = true;
		}
		return hasProviderEnabled;
	}

	/**
	 * @param context
	 * @return Application version name.
	 */
	public static String getAppVersion(Context context) {
		String appVersion = "";
		try {
			// The package name is fixed here. If it does not match the installed package, the
			// lookup throws and "" is returned.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo("br.fenronia.heineken.delegates",
							PackageManager.GET_META_DATA);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

}
