// Stand-in for com.hw.photomovie (PhotoMovie renderer): a filter that only holds its name.
package com.hw.photomovie.moviefilter

open class BaseMovieFilter(val name: String) : IMovieFilter
