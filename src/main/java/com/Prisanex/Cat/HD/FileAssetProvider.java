/*
 * Serves files bundled in the app's assets through a content provider, treating each URI path
 * without its leading slash as an asset name. onCreate caches the AssetManager, which the open
 * methods and query then read from. The open methods return an asset descriptor or throw
 * FileNotFoundException with a localized message. query returns one row of name, optional size,
 * MIME type and data. Every asset is typed image/jpeg.
 */
package com.Prisanex.Cat.HD;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
	private AssetManager assetManager;

	private static String unableToOpenMessage(Uri uri)
	{
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	public String getType(Uri uri)
	{
		return "image/jpeg";
	}

	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	public boolean onCreate()
	{
		this.assetManager = getContext().getAssets();
		return true;
	}

	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
		throws FileNotFoundException
	{
		// Asset path is the URI path without its leading slash
		String path = uri.getPath();
		// An empty path would make substring(1) throw StringIndexOutOfBoundsException, so it is
		// rejected first.
		if (path == null || path.isEmpty())
			throw new FileNotFoundException(unableToOpenMessage(uri));
		path = path.substring(1);
		try
		{
			// openFd fails with IOException for assets stored compressed, and the caller sees that
			// as FileNotFoundException.
			return this.assetManager.openFd(path);
		}
		catch (IOException e)
		{
		}
		throw new FileNotFoundException(unableToOpenMessage(uri));
	}

	public ParcelFileDescriptor openFile(Uri uri, String mode)
	{
		return null;
	}

	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
		throws FileNotFoundException
	{
		// The MIME filter and options are ignored, so the lookup is the same as in openAssetFile.
		String path = uri.getPath();
		if (path == null || path.isEmpty())
			throw new FileNotFoundException(unableToOpenMessage(uri));
		path = path.substring(1);
		try
		{
			return this.assetManager.openFd(path);
		}
		catch (IOException e)
		{
		}
		throw new FileNotFoundException(unableToOpenMessage(uri));
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		long size = 0L;
		String path = uri.getPath();
		if (path != null && !path.isEmpty())
			try
			{
				AssetFileDescriptor descriptor = this.assetManager.openFd(path.substring(1));
				if (descriptor != null)
				{
					size = descriptor.getLength();
					// The descriptor is opened only to read its length. Any IOException leaves
					// size at 0.
					descriptor.close();
				}
			}
			catch (IOException e)
			{
			}
		// The size column is only reported when the asset length is known
		String[] columns;
		// A missing or zero-length asset gives three columns, and the row values must follow the
		// same column order.
		if (size == 0L)
			columns = new String[] { "_display_name", "mime_type", "_data" };
		else
			columns = new String[] { "_display_name", "_size", "mime_type", "_data" };
		MatrixCursor cursor = new MatrixCursor(columns);
		if (size == 0L)
			cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
		else
			cursor.addRow(new Object[] { uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment() });
		return cursor;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
